/*
 * Wraps place suggestion results under data, which may be null.
 */
package id.belderia.driverapp.data.network

data class PlaceSuggestEnvelope(
    val data: PlaceSuggestData? = null,
)
