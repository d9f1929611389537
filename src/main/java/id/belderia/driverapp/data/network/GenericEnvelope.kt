/*
 * Wraps a response body whose data field stays null when it is absent.
 */
package id.belderia.driverapp.data.network

data class GenericEnvelope(val data: JsonResult? = null)
