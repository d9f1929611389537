/*
 * Holds one resolved place: an address plus nullable latitude and longitude.
 */
package id.belderia.driverapp.data.network

data class PlaceResolvedDto(
    val address: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
)
