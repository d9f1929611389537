/*
 * Fetches the driver's active trip from the API, giving null on a failed call, missing data or any
 * exception.
 */
package id.belderia.driverapp.ui.main

import id.belderia.driverapp.data.network.RealTrip
import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun restoreActiveTrip(): RealTrip? {
    return try {
        val response = RetrofitClient.realDriverApiService.active()
        if (response.isSuccessful) {
            // Null when the body, its data or the item is absent.
            response.body()?.data?.item
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}
