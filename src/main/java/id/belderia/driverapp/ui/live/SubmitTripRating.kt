/*
 * Sends a rating with a fixed note for one order and swallows any exception.
 */
package id.belderia.driverapp.ui.live

import com.google.gson.JsonObject
import id.belderia.driverapp.data.network.RetrofitClient

suspend fun submitTripRating(id: String, rating: Int) {
    try {
        // The returned response is discarded, so callers cannot tell success from failure.
        RetrofitClient.realDriverApiService.rate(id, JsonObject().apply {
            addProperty("rating", rating)
            addProperty("note", "Perjalanan selesai")
        })
    } catch (_: Exception) {
        // kegagalan kirim rating diabaikan
    }
}
