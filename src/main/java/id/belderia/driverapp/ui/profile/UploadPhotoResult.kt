/*
 * Uploads a photo request body to the driver API and returns the resulting photo URL in a Result,
 * with errors as a failure.
 */
package id.belderia.driverapp.ui.profile

import id.belderia.driverapp.data.network.RetrofitClient

import okhttp3.RequestBody

internal suspend fun uploadPhotoResult(body: RequestBody, fragment: ProfileFragment): Result<String?> {
    return try {
        val response = RetrofitClient.realDriverApiService.uploadPhoto(body)
        if (!response.isSuccessful) {
            throw IllegalStateException(fragment.errorMessage(response.code(), response.errorBody()?.string()))
        }
        // This is null if the response lacks a body, data or photo_url.
        Result.success(response.body()?.data?.photo_url)
    } catch (e: Throwable) { Result.failure(e) }
}
