/*
 * Wraps a ratings page in a nullable data field that defaults to null.
 */
package id.belderia.driverapp.data.network

data class RatingsEnvelope(
    val data: RatingsData? = null,
)
