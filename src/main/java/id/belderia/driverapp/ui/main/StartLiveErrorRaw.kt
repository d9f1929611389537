package id.belderia.driverapp.ui.main

import com.google.gson.JsonObject
import id.belderia.driverapp.data.network.RetrofitClient

/**
 * Panggil endpoint start dengan kode, return pesan error dari backend
 * (atau pesan exception) atau null bila sukses.
 */
internal suspend fun HomeFragment.startLiveErrorRaw(orderId: String, code: String): String? = try {
    val resp = RetrofitClient.realDriverApiService.start(orderId, JsonObject().apply {
        addProperty("code", code)
    })
    // A failure without an error body gives an empty string, not null, so callers still see an
    // error.
    if (resp.isSuccessful) null
    else resp.errorBody()?.string()?.take(400).orEmpty()
} catch (e: Exception) {
    e.message ?: "Koneksi bermasalah."
}
