/*
 * Carries a success flag, order status, refund, violation and message; each defaults to null.
 */
package id.belderia.driverapp.data.network

data class DriverCancelResult(
    val ok: Boolean? = null,
    val order_status: String? = null,
    val refund: RefundInfo? = null,
    val violation: DriverViolation? = null,
    val message: String? = null,
)
