/*
 * Wraps PresenceData, so reading online needs two null checks: data first, then online.
 */
package id.belderia.driverapp.data.network

data class PresenceEnvelope(
    val data: PresenceData? = null
)
