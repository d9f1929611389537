/*
 * Holds optional pickup and dropoff strings, both defaulting to null.
 */
package id.belderia.driverapp.data.network

data class EstimateDto(
    val pickup: String? = null,
    val dropoff: String? = null,
)
