/*
 * Wraps one PendingCancellation, which is null by default.
 */
package id.belderia.driverapp.data.network

data class CancellationData(
    val cancellation: PendingCancellation? = null
)
