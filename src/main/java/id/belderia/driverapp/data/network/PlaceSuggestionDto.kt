/*
 * Holds one place suggestion's identifier and text parts, all nullable strings.
 */
package id.belderia.driverapp.data.network

data class PlaceSuggestionDto(
    val place_id: String? = null,
    val main_text: String? = null,
    val secondary_text: String? = null,
    val description: String? = null,
)
