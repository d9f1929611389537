/*
 * Wraps the payload returned by getDirections in a nullable data field.
 */
package id.belderia.driverapp.data.network

data class DirectionsEnvelope(val data: DirectionsData? = null)
