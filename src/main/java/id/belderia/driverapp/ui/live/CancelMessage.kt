package id.belderia.driverapp.ui.live

import com.google.gson.JsonObject
import id.belderia.driverapp.data.network.RetrofitClient

/**
 * Cancel POST — returns the server message (e.g. "Pesanan dibatalkan."),
 * or null on failure with the reason stored in lastActionError.
 */
suspend fun cancelMessage(activity: DriverLiveActivity, reason: String): String? {
    // With no active order, no request is sent and the reason is recorded for the caller.
    val id = activity.activeOrderId ?: run {
        activity.lastActionError = "order id kosong"
        return null
    }
    return try {
        val resp = RetrofitClient.realDriverApiService.cancel(
            id, JsonObject().apply { addProperty("reason", reason) },
        )
        if (resp.isSuccessful) {
            activity.lastActionError = null
            // A success with no message falls back to the default text, so success never returns
            // null.
            resp.body()?.data?.message ?: "Pesanan dibatalkan."
        } else {
            // The error body is cut to 200 characters.
            activity.lastActionError = "HTTP ${resp.code()} ${resp.errorBody()?.string()?.take(200).orEmpty()}"
            null
        }
    } catch (e: Exception) {
        activity.lastActionError = e.message
        null
    }
}
