/*
 * Fetches the driver profile and returns its data field in a Result, with any thrown error
 * captured as a failure.
 */
package id.belderia.driverapp.ui.profile

import id.belderia.driverapp.data.network.DriverProfileData
import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun loadProfileResult(): Result<DriverProfileData?> {
    return try {
        val response = RetrofitClient.realDriverApiService.profile()
        if (!response.isSuccessful) {
            throw IllegalStateException("Server menolak permintaan (${response.code()})")
        }
        // Success can still carry null when the body or its data field is absent.
        Result.success(response.body()?.data)
    } catch (e: Throwable) { Result.failure(e) }
}
