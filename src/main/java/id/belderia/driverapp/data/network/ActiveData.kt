/*
 * Wraps one optional RealTrip item, which is null when absent.
 */
package id.belderia.driverapp.data.network

data class ActiveData(val item: RealTrip? = null)
