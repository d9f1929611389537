/*
 * Outer wrapper whose optional data field holds an ActiveData.
 */
package id.belderia.driverapp.data.network

data class ActiveEnvelope(val data: ActiveData? = null)
