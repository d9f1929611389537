/*
 * Wraps a resolved place under data, which may be null.
 */
package id.belderia.driverapp.data.network

data class PlaceResolvedEnvelope(
    val data: PlaceResolvedDto? = null,
)
