/*
 * Describes one booking: passenger and phone, pickup and dropoff as both text and a RealPoint,
 * schedule, service type, notes, status and linked order.
 */
package id.belderia.driverapp.data.network

/**
 * Every field has a default (id 0L, all others null), so an instance can be built with no
 * arguments.
 */
data class BookingItem(
    val id: Long = 0L,
    val booking_no: String? = null,
    val passenger_name: String? = null,
    val phone: String? = null,
    val pickup_text: String? = null,
    val pickup: RealPoint? = null,
    val dropoff_text: String? = null,
    val dropoff: RealPoint? = null,
    val scheduled_at: String? = null,
    val service_type: String? = null,
    val notes: String? = null,
    val status: String? = null,
    val order_id: String? = null,
    val created_at: String? = null,
    val served_at: String? = null
)
