/*
 * Outer wrapper of the saved-places response. It holds the data object, which may be null.
 */
package id.belderia.driverapp.data.network

data class SavedPlacesEnvelope(
    val data: SavedPlacesData? = null,
)
