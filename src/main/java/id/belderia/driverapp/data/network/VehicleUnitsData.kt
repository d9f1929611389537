/*
 * Pairs a vehicle unit list that defaults to null with a flag that defaults to false.
 */
package id.belderia.driverapp.data.network

data class VehicleUnitsData(
    val items: List<VehicleUnit>? = null,
    val is_dummy: Boolean = false,
)
