/*
 * Sends a cancel request for an order, with the given reason as the only JSON field.
 */
package id.belderia.driverapp.ui.main

import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun cancelLiveOrder(orderId: String, reason: String): Any? {
    return try {
        val body = com.google.gson.JsonObject().apply {
            addProperty("reason", reason)
        }
        RetrofitClient.realDriverApiService.cancel(orderId, body)
    } catch (_: Exception) {
        // On any exception the result is Unit, while success returns the call's response, so a
        // caller can tell them apart only by type.
        Unit
    }
}
