/*
 * Holds a northeast and a southwest LatLngPoint; either corner may be null.
 */
package id.belderia.driverapp.data.network

data class BoundsDto(
    val northeast: LatLngPoint? = null,
    val southwest: LatLngPoint? = null
)
