/*
 * Holds one route from the API. Gson maps the snake_case field names straight to JSON keys, and
 * absent keys stay null.
 */
package id.belderia.driverapp.data.network

data class RouteDto(
    val summary: String? = null,
    val overview_polyline: PolylineDto? = null,
    val legs: List<LegDto>? = null,
    val bounds: BoundsDto? = null,
    val distance_meters: Int? = null,
    val duration_seconds: Int? = null,
    val path: List<LatLngPoint>? = null,
)
