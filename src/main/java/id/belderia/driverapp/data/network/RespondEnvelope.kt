/*
 * Wraps RespondData under a data field, which defaults to null.
 */
package id.belderia.driverapp.data.network

data class RespondEnvelope(
    val data: RespondData? = null
)
