/*
 * Holds an order's share state as nullable values: status and two flags, url and QR strings,
 * expiry, remaining seconds and totals.
 */
package id.belderia.driverapp.data.network

data class OrderShareData(
    val order_id: String? = null,
    val order_no: String? = null,
    val status: String? = null,
    val paid: Boolean? = null,
    val started: Boolean? = null,
    val url: String? = null,
    val qr_content: String? = null,
    val expires_at: String? = null,
    val remaining_seconds: Int? = null,
    val total_value: String? = null,
    val amount: Int? = null,
)
