/*
 * Driver statistics record whose every field has a default: zero, false or null, except
 * rating_avg, which starts at 5.0.
 */
package id.belderia.driverapp.data.network

data class DriverStatsData(
    val trips_today: Int = 0,
    val rating_avg: Double = 5.0,
    val rating_count: Int = 0,
    val next_orders_today: Int = 0,
    val bookings_pending: Int = 0,
    val earnings_today: Long = 0L,
    val earnings_total: Long = 0L,
    val trips_total: Int = 0,
    val distance_total_m: Long = 0L,
    val need_reconfig_driver: Boolean = false,
    val prefs_reconfig: PrefsReconfigData? = null,
)
