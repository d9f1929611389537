/*
 * Holds a directions result's origin, destination, mode, avoid setting and routes, each nullable.
 */
package id.belderia.driverapp.data.network

data class DirectionsData(
    val origin: LatLngPoint? = null,
    val destination: LatLngPoint? = null,
    val mode: String? = null,
    val avoid: String? = null,
    val routes: List<RouteDto>? = null,
)
