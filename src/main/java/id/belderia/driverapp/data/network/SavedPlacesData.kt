/*
 * Middle layer of the saved-places response. items is null when the key is absent.
 */
package id.belderia.driverapp.data.network

data class SavedPlacesData(
    val items: List<SavedPlaceDto>? = null,
)
