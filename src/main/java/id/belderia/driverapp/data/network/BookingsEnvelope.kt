/*
 * Wraps a BookingsData in its data field, which is null by default.
 */
package id.belderia.driverapp.data.network

data class BookingsEnvelope(
    val data: BookingsData? = null
)
