/*
 * Carries a refund result with refunded and deducted amounts, each with optional text, plus a
 * reference and a message.
 */
package id.belderia.driverapp.data.network

data class RefundInfo(
    val ok: Boolean? = null,
    val refunded: Long = 0,
    val refunded_text: String? = null,
    val deduction: Long = 0,
    val deduction_text: String? = null,
    val ref_id: String? = null,
    val message: String? = null
)
