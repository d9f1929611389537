/*
 * One page of history items, with page number, page size and a more-pages flag.
 */
package id.belderia.driverapp.data.network

data class HistoryData(
    val items: List<HistoryItem>? = null,
    val page: Int = 1,
    val limit: Int = 20,
    val has_more: Boolean = false
)
