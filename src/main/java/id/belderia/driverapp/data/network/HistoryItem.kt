/*
 * One history entry pairing an order with its passenger and a source tag.
 */
package id.belderia.driverapp.data.network

data class HistoryItem(
    val source: String? = null,
    val source_label: String? = null,
    val order: RealOrder? = null,
    val passenger: RealUser? = null
)
