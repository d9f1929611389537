/*
 * Marks an order complete through the driver API and returns the updated order read from the
 * response envelope.
 */
package id.belderia.driverapp.ui.main

import id.belderia.driverapp.data.network.RealOrder
import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun completeOrder(orderId: String): RealOrder? {
    return try {
        val response = RetrofitClient.realDriverApiService.complete(orderId, com.google.gson.JsonObject())
        if (response.isSuccessful) {
            // Gives null when the body or its data is missing, just as a non-2xx status or an
            // exception does.
            response.body()?.data?.order
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}
