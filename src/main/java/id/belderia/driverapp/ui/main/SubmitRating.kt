/*
 * Posts a rating for an order along with a fixed note, and ignores the outcome.
 */
package id.belderia.driverapp.ui.main

import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun submitRating(orderId: String, rating: Int) {
    try {
        val body = com.google.gson.JsonObject().apply {
            addProperty("rating", rating)
            // The note is always this same text, whatever the rating is.
            addProperty("note", "Perjalanan selesai")
        }
        // The response is discarded and exceptions are swallowed, so the caller never learns
        // whether the rating was stored.
        RetrofitClient.realDriverApiService.rate(orderId, body)
    } catch (_: Exception) { }
}
