/*
 * Asks the driver API for the active trip; an unsuccessful response, missing body or thrown
 * exception yields null.
 */
package id.belderia.driverapp.ui.live

import id.belderia.driverapp.data.network.RealTrip
import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun fetchActiveTripForRecovery(): RealTrip? {
    return try {
        val res = RetrofitClient.realDriverApiService.active()
        if (res.isSuccessful) res.body()?.data?.item else null
    } catch (_: Exception) { null }
}
