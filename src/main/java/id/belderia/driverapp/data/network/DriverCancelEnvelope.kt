/*
 * Wraps a driver cancel result in a nullable data field.
 */
package id.belderia.driverapp.data.network

data class DriverCancelEnvelope(val data: DriverCancelResult? = null)
