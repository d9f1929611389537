/*
 * Wraps TripSimulationData in one nullable data property that defaults to null.
 */
package id.belderia.driverapp.data.network

data class TripEnvelope(
    val data: TripSimulationData? = null,
)
