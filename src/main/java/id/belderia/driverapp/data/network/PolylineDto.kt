/*
 * Holds one optional points string, which is null when not supplied.
 */
package id.belderia.driverapp.data.network

data class PolylineDto(
    val points: String? = null
)
