/*
 * Fetches the inbox item from the driver API; an unsuccessful response, empty body or any
 * exception gives null.
 */
package id.belderia.driverapp.ui.live

import id.belderia.driverapp.data.network.InboxItem
import id.belderia.driverapp.data.network.RetrofitClient

internal suspend fun fetchInboxItem(): InboxItem? {
    return try {
        val res = RetrofitClient.realDriverApiService.inbox()
        if (res.isSuccessful) res.body()?.data?.item else null
    } catch (_: Exception) { null }
}
