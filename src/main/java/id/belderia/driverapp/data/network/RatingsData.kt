/*
 * Holds one page of rating items with its page, limit and has_more values.
 */
package id.belderia.driverapp.data.network

data class RatingsData(
    val items: List<DriverRatingItem>? = null,
    val page: Int = 1,
    val limit: Int = 20,
    val has_more: Boolean = false,
)
