/*
 * Pairs an optional profile with optional stats, so either part may be null.
 */
package id.belderia.driverapp.data.network

data class DriverProfileData(
    val profile: DriverProfile? = null,
    val stats: DriverStatsData? = null
)
