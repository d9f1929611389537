/*
 * Holds only an accepted flag for a respond result, null when absent.
 */
package id.belderia.driverapp.data.network

data class RespondData(
    val accepted: Boolean? = null
)
