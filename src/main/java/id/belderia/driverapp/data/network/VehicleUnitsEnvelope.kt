/*
 * Outer wrapper whose data field holds the vehicle unit list and defaults to null.
 */
package id.belderia.driverapp.data.network

data class VehicleUnitsEnvelope(val data: VehicleUnitsData? = null)
