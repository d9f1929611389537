/*
 * Wraps StartBookingData in one nullable data property that defaults to null.
 */
package id.belderia.driverapp.data.network

data class StartBookingEnvelope(
    val data: StartBookingData? = null,
)
