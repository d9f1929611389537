/*
 * Reads vehicle_type from the me() response, giving null if any level is missing or the call
 * throws.
 */
package id.belderia.driverapp.ui.live

import id.belderia.driverapp.data.network.RetrofitClient

suspend fun fetchVehicleType(): String? {
    return try {
        RetrofitClient.realDriverApiService.me().body()?.data?.user?.vehicle_type
    } catch (_: Exception) {
        null
    }
}
