/*
 * Holds optional requested and road points, snap_m and snapped.
 */
package id.belderia.driverapp.data.network

data class AccessPointDto(
    val requested: LatLngPoint? = null,
    val road: LatLngPoint? = null,
    val snap_m: Int? = null,
    val snapped: Boolean? = null,
)
