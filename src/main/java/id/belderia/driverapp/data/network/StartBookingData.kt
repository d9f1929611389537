/*
 * Holds a start-booking result: a started flag, booking, order and passenger, each nullable.
 */
package id.belderia.driverapp.data.network

data class StartBookingData(
    val started: Boolean? = null,
    val booking: BookingItem? = null,
    val order: RealOrder? = null,
    val passenger: RealUser? = null,
)
