/*
 * Wraps a CancellationDecision in its data field, which is null by default.
 */
package id.belderia.driverapp.data.network

data class CancellationDecisionEnvelope(
    val data: CancellationDecision? = null
)
