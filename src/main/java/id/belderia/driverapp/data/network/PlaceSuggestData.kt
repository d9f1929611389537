/*
 * Pairs a search query with its nullable list of place suggestions.
 */
package id.belderia.driverapp.data.network

data class PlaceSuggestData(
    val query: String? = null,
    val items: List<PlaceSuggestionDto>? = null,
)
