/*
 * Holds the driver violation list, which defaults to null.
 */
package id.belderia.driverapp.data.network

data class ViolationsData(
    val items: List<DriverViolation>? = null,
)
