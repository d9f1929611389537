/*
 * Posts the token as a JSON object under the key token, ignoring any response or exception.
 */
package id.belderia.driverapp.ui.live

import com.google.gson.JsonObject

import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun sendFcmToken(token: String) {
    try { RetrofitClient.realDriverApiService.setFcmToken(JsonObject().apply { addProperty("token", token) }) }
    catch (_: Exception) {}
}
