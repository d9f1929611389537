/*
 * Holds a kind, endpoints, a meter count and a LatLngPoint path, each of which may be null.
 */
package id.belderia.driverapp.data.network

data class TripConnectorDto(
    val kind: String? = null,
    val from: LatLngPoint? = null,
    val to: LatLngPoint? = null,
    val meters: Int? = null,
    val path: List<LatLngPoint>? = null,
)
