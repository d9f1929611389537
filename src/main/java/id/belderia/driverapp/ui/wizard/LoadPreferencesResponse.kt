/*
 * Fetches stored preferences, returning the raw response, or null when the call throws instead of
 * answering.
 */
package id.belderia.driverapp.ui.wizard

import id.belderia.driverapp.data.network.PreferencesEnvelope
import id.belderia.driverapp.data.network.RetrofitClient

import retrofit2.Response

internal suspend fun loadPreferencesResponse(): Response<PreferencesEnvelope>? {
    return try {
        RetrofitClient.realDriverApiService.preferences()
    } catch (exc: Throwable) {
        null
    }
}
