/*
 * Wraps the profile data under one nullable data property, defaulting to null.
 */
package id.belderia.driverapp.data.network

data class DriverProfileEnvelope(val data: DriverProfileData? = null)
