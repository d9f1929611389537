/*
 * Outer wrapper whose optional data field holds an AuthData.
 */
package id.belderia.driverapp.data.network

data class AuthEnvelope(val data: AuthData? = null)
