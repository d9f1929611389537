/*
 * Holds one latitude/longitude pair; both default to 0.0.
 */
package id.belderia.driverapp.data.network

data class RealPoint(
    val lat: Double = 0.0,
    val lng: Double = 0.0
)
