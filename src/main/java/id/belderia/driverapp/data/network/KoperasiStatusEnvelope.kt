/*
 * Wraps optional KoperasiStatusData under data, next to an optional top-level message.
 */
package id.belderia.driverapp.data.network

data class KoperasiStatusEnvelope(
    val data: KoperasiStatusData? = null,
    val message: String? = null
)
