/*
 * Deletes the profile photo via the driver API and reports any error as a failed Result.
 */
package id.belderia.driverapp.ui.profile

import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun deletePhotoResult(fragment: ProfileFragment): Result<Unit> {
    return try {
        val response = RetrofitClient.realDriverApiService.deletePhoto()
        // A non-2xx response fails with the fragment's message, built from the status code and
        // error body.
        if (!response.isSuccessful) {
            throw IllegalStateException(fragment.errorMessage(response.code(), response.errorBody()?.string()))
        }
        Result.success(Unit)
    } catch (e: Throwable) { Result.failure(e) }
}
