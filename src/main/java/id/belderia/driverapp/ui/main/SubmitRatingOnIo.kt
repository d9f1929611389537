/*
 * Runs submitRating on the IO dispatcher so that its network call stays off the calling thread.
 */
package id.belderia.driverapp.ui.main

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitRatingOnIo(orderId: String, rating: Int) = withContext(Dispatchers.IO) {
    submitRating(orderId, rating)
}
