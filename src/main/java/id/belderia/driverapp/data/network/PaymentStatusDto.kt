/*
 * Describes a payment's status, method, amounts and timing; every field is nullable and defaults
 * to null.
 */
package id.belderia.driverapp.data.network

data class PaymentStatusDto(
    val order_id: String? = null,
    val status: String? = null,
    val status_label: String? = null,
    val method: String? = null,
    val method_name: String? = null,
    val payment_id: String? = null,
    val payment_no: String? = null,
    val deeplink: String? = null,
    val qr_content: String? = null,
    val amount: Int? = null,
    val amount_text: String? = null,
    val total_amount_text: String? = null,
    val expires_in_seconds: Int? = null,
    val expires_at: String? = null,
    val paid_at: String? = null,
)
