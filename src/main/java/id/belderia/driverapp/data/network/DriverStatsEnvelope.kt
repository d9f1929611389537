/*
 * Wraps one DriverStatsData in data, which defaults to null.
 */
package id.belderia.driverapp.data.network

data class DriverStatsEnvelope(
    val data: DriverStatsData? = null,
)
