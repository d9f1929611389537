/*
 * Wraps an optional KoperasiStartData payload in a single data field that defaults to null.
 */
package id.belderia.driverapp.data.network

data class KoperasiStartEnvelope(
    val data: KoperasiStartData? = null
)
