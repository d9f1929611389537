package id.belderia.driverapp.ui.live

import id.belderia.driverapp.data.network.RealTrip
import id.belderia.driverapp.data.network.RetrofitClient

/**
 * Returns the current active trip, or null when there is none. Any
 * failure path collapses to null.
 * Null covers a non-success status, a missing body or item, and any exception.
 */
suspend fun fetchActiveTrip(): RealTrip? {
    return try {
        val resp = RetrofitClient.realDriverApiService.active()
        // A non-2xx reply, an empty body and a missing item all give null, the same as having no
        // active trip.
        if (resp.isSuccessful) resp.body()?.data?.item else null
    } catch (_: Exception) { null }
}
