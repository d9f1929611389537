/*
 * Submits the active order's rating on the IO dispatcher, then calls resetAfterTrip; with no
 * active order, neither happens.
 */
package id.belderia.driverapp.ui.live

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DriverLiveActivity.finishTripSummary(rating: Int) {
    val id = activeOrderId ?: return
    withContext(Dispatchers.IO) {
        submitTripRating(id, rating)
    }
    resetAfterTrip()
}
