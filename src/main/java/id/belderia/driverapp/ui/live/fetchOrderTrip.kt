/*
 * Loads one order's trip details by id, returning null when the call fails, throws or has no body.
 */
package id.belderia.driverapp.ui.live

import id.belderia.driverapp.data.network.RealTrip
import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun fetchOrderTrip(id: String): RealTrip? {
    return try {
        val res = RetrofitClient.realDriverApiService.orderDetail(id)
        if (res.isSuccessful) res.body()?.data else null
    } catch (_: Exception) { null }
}
