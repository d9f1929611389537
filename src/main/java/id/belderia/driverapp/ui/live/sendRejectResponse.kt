package id.belderia.driverapp.ui.live

import com.google.gson.JsonObject

import id.belderia.driverapp.data.network.RetrofitClient

// Returns the server response, or Unit when the request failed
internal suspend fun sendRejectResponse(orderId: String): Any {
    // The payload holds only accept=false; the order id is passed as a separate argument.
    return try {
        RetrofitClient.realDriverApiService.respond(
            orderId,
            JsonObject().apply { addProperty("accept", false) }
        )
    } catch (_: Exception) { Unit }
}
