/*
 * Sends the given JSON body to the profile update endpoint and returns the saved profile in a
 * Result, with errors becoming a failure.
 */
package id.belderia.driverapp.ui.profile

import com.google.gson.JsonObject

import id.belderia.driverapp.data.network.DriverProfile
import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun saveProfileResult(body: JsonObject, fragment: ProfileFragment): Result<DriverProfile?> {
    return try {
        val response = RetrofitClient.realDriverApiService.updateProfile(body)
        if (!response.isSuccessful) {
            throw IllegalStateException(fragment.errorMessage(response.code(), response.errorBody()?.string()))
        }
        // This is null when the body, data or profile is missing, even though the call succeeded.
        Result.success(response.body()?.data?.profile)
    } catch (e: Throwable) { Result.failure(e) }
}
