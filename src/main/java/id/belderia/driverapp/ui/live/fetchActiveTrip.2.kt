package id.belderia.driverapp.ui.live

import id.belderia.driverapp.data.network.RealTrip
import id.belderia.driverapp.data.network.RetrofitClient

/**
 * Null covers a non-success status, a missing body or item, and any exception.
 */
private suspend fun fetchActiveTrip(): RealTrip? {
    return try {
        val res = RetrofitClient.realDriverApiService.active()
        if (res.isSuccessful) res.body()?.data?.item else null
    } catch (_: Exception) { null }
}
