/*
 * Tells the driver API the driver has arrived for an order, sending an empty JSON body and
 * returning true only for a successful HTTP status.
 */
package id.belderia.driverapp.ui.main

import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun arriveAtPickup(orderId: String): Boolean {
    return try {
        RetrofitClient.realDriverApiService.arrive(orderId, com.google.gson.JsonObject()).isSuccessful
    } catch (e: Exception) {
        // Any thrown exception gives false, the same result as a non-2xx response.
        false
    }
}
