/*
 * Holds one pending cancellation request, pairing the raw stage and status values with separate
 * label strings for each.
 */
package id.belderia.driverapp.data.network

/**
 * Deduction and refund amounts default to 0 when absent, and each has its own text form.
 */
data class PendingCancellation(
    val id: Long = 0L,
    val request_no: String? = null,
    val order_id: String? = null,
    val stage: String? = null,
    val stage_label: String? = null,
    val reason: String? = null,
    val status: String? = null,
    val status_label: String? = null,
    val deduction_amount: Long = 0L,
    val deduction_amount_text: String? = null,
    val deduction_note: String? = null,
    val refund_amount: Long = 0L,
    val refund_amount_text: String? = null,
    val created_at: String? = null,
)
