package id.belderia.driverapp.ui.live

import id.belderia.driverapp.data.network.RealTrip
import id.belderia.driverapp.data.network.RetrofitClient

/**
 * Returns null alike for no active trip, an HTTP error or a network failure.
 */
suspend fun fetchActiveTrip(): RealTrip? {
    return try {
        val response = RetrofitClient.realDriverApiService.active()
        if (response.isSuccessful) {
            response.body()?.data?.item
        } else null
    } catch (_: Exception) {
        null
    }
}
