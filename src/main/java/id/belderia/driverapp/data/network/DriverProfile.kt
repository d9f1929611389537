/*
 * Models a driver's profile, online and busy flags and trip totals; every property has a default,
 * so the class can be built with no arguments.
 */
package id.belderia.driverapp.data.network

/**
 * A new profile starts at rating 5.0 with zero ratings counted.
 */
data class DriverProfile(
    val id: Long = 0L,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val gender: String? = null,
    val photo_url: String? = null,
    val vehicle_type: String? = null,
    val rating: Double = 5.0,
    val rating_count: Int = 0,
    val is_online: Boolean = false,
    val is_busy: Boolean = false,
    val member_since: String? = null,

    // Stats inti. Default 0 kalau field missing.
    val total_trips: Int = 0,
    val total_distance_m: Long = 0L,
    val total_earnings: Long = 0L
)
