/*
 * Holds one order's details: the route as text and as RealPoint coordinates, the fare, the status,
 * and the passenger and driver ids.
 */
package id.belderia.driverapp.data.network

/**
 * Every property has a default; amount, passenger_id and driver_id default to 0 rather than null,
 * so an absent value reads as 0.
 */
data class RealOrder(
    val id: String? = null,
    val order_no: String? = null,
    val status: String? = null,
    val source: String? = null,
    val service_type: String? = null,
    val service_code: String? = null,
    val service_label: String? = null,
    val vehicle_id: Long? = null,
    val vehicle_label: String? = null,
    val pickup_text: String? = null,
    val dropoff_text: String? = null,
    val pickup: RealPoint? = null,
    val dropoff: RealPoint? = null,
    val distance_text: String? = null,
    val duration_text: String? = null,
    val amount: Int = 0,
    val amount_text: String? = null,
    val fare: FareBreakdown? = null,
    val passenger_id: Long = 0,
    val driver_id: Long = 0,
    val cancellation_reason: String? = null,
    val created_at: String? = null,
    val completed_at: String? = null
)
