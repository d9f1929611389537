/*
 * Holds the outcome of a cancellation decision: ok flag, cancellation and order statuses, refund
 * details and message, all nullable.
 */
package id.belderia.driverapp.data.network

data class CancellationDecision(
    val ok: Boolean? = null,
    val status: String? = null,
    val order_status: String? = null,
    val refund: RefundInfo? = null,
    val message: String? = null
)
