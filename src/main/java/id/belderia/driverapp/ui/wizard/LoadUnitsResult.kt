/*
 * Calls the registered or rental vehicles endpoint and wraps the outcome in a Result for
 * applyLoadedUnits.
 */
package id.belderia.driverapp.ui.wizard

import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.data.network.VehicleUnitsData
import id.belderia.driverapp.data.network.VehicleUnitsEnvelope

import retrofit2.Response

internal suspend fun loadUnitsResult(registered: Boolean): Result<VehicleUnitsData?> {
    return runCatching {
        val res: Response<VehicleUnitsEnvelope> = if (registered) {
            RetrofitClient.realDriverApiService.registeredVehicles()
        } else {
            RetrofitClient.realDriverApiService.rentalVehicles()
        }
        // A non-2xx status fails with a message holding the code, which the screen then shows.
        if (!res.isSuccessful) error("Server menolak permintaan (${res.code()})")
        res.body()?.data
    }
}
