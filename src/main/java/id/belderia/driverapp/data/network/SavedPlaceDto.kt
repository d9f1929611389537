/*
 * Holds one saved place. Every field is nullable, so absent JSON keys stay null.
 */
package id.belderia.driverapp.data.network

data class SavedPlaceDto(
    val id: String? = null,
    val label: String? = null,
    val address: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
)
