/*
 * Holds one route leg's distance, duration and start and end points, each defaulting to null.
 */
package id.belderia.driverapp.data.network

data class LegDto(
    val distance: TextValue? = null,
    val duration: TextValue? = null,
    val start_location: LatLngPoint? = null,
    val end_location: LatLngPoint? = null,
)
