/*
 * Reconfiguration status with both flags defaulting to false, both timestamps to null, and
 * interval_hours to 24.
 */
package id.belderia.driverapp.data.network

data class PrefsReconfigData(
    val need_reconfig_driver: Boolean = false,
    val has_preferences: Boolean = false,
    val updated_at: String? = null,
    val next_at: String? = null,
    val interval_hours: Int = 24
)
