/*
 * Groups driver, pickup and destination AccessPointDto entries, each nullable and defaulting to
 * null.
 */
package id.belderia.driverapp.data.network

data class TripAccessDto(
    val driver: AccessPointDto? = null,
    val pickup: AccessPointDto? = null,
    val destination: AccessPointDto? = null,
)
