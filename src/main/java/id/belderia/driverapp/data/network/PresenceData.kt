/*
 * Holds online as a nullable Boolean, so null stays distinct from false.
 */
package id.belderia.driverapp.data.network

data class PresenceData(
    val online: Boolean? = null
)
