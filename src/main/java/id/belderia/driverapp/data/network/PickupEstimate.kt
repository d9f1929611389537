/*
 * Holds pickup distance and duration as text only, both nullable.
 */
package id.belderia.driverapp.data.network

data class PickupEstimate(
    val distance_text: String? = null,
    val duration_text: String? = null,
)
