package id.belderia.driverapp.ui.live

import com.google.gson.JsonObject
import id.belderia.driverapp.data.network.RetrofitClient

/**
 * Sends the accept response for an offer.
 *
 * Returns true only when the call succeeds and the server reports the
 * offer as accepted, false on any other outcome (including errors).
 */
suspend fun acceptOfferOk(orderId: String): Boolean {
    return try {
        val resp = RetrofitClient.realDriverApiService
            .respond(orderId, JsonObject().apply { addProperty("accept", true) })
        // A 2xx reply with no body, data or accepted flag still counts as not accepted.
        if (!resp.isSuccessful) false
        else resp.body()?.data?.accepted == true
    } catch (_: Exception) { false }
}
