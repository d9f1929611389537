/*
 * Groups vehicle choices, pickup and delivery distance minimums and maximums, status strings,
 * slider bounds and timestamps in one value.
 */
package id.belderia.driverapp.data.network

/**
 * Every field defaults to null except reconfig_interval_hours, a non-null Int that defaults to 24.
 */
data class DriverPreferences(
    val vehicle: VehicleModel? = null,
    val vehicle_unit: VehicleUnit? = null,
    val operational_vehicle: String? = null,
    val pickup_min_km: Double? = null,
    val pickup_max_km: Double? = null,
    val delivery_min_km: Double? = null,
    val delivery_max_km: Double? = null,
    val daily_achievement: String? = null,
    val melu_send_status: String? = null,
    val slider: PreferenceSliderBounds? = null,
    val updated_at: String? = null,
    val next_at: String? = null,
    val reconfig_interval_hours: Int = 24,
)
