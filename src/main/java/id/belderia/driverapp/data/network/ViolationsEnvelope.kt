/*
 * Outer wrapper whose data field holds the violations list and defaults to null.
 */
package id.belderia.driverapp.data.network

data class ViolationsEnvelope(val data: ViolationsData? = null)
