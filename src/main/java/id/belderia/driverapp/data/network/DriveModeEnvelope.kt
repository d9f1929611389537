/*
 * Wraps the payload returned by getDriveMode in a nullable data field.
 */
package id.belderia.driverapp.data.network

data class DriveModeEnvelope(val data: DriveModeData? = null)
