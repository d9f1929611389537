/*
 * Holds one page of bookings; items may be null, and page defaults to 1, limit to 20 and has_more
 * to false.
 */
package id.belderia.driverapp.data.network

data class BookingsData(
    val items: List<BookingItem>? = null,
    val page: Int = 1,
    val limit: Int = 20,
    val has_more: Boolean = false
)
