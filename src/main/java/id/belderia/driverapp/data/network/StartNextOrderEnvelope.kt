/*
 * Wraps StartNextOrderData in one nullable data property that defaults to null.
 */
package id.belderia.driverapp.data.network

data class StartNextOrderEnvelope(
    val data: StartNextOrderData? = null,
)
