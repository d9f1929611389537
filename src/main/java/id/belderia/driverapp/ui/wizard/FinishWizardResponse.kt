/*
 * Sends the activity's preferences JSON to the update endpoint and returns the raw response, or
 * null when anything throws, including building the body.
 */
package id.belderia.driverapp.ui.wizard

import com.google.gson.JsonObject

import id.belderia.driverapp.data.network.PreferencesEnvelope
import id.belderia.driverapp.data.network.RetrofitClient

import retrofit2.Response

internal suspend fun finishWizardResponse(activity: DailyPreferenceWizardActivity): Response<PreferencesEnvelope>? {
    return try {
        val body: JsonObject = activity.preferencesJson()
        RetrofitClient.realDriverApiService.updatePreferences(body)
    } catch (exc: Throwable) {
        null
    }
}
