/*
 * Pairs a tab value with its order items; either may be null.
 */
package id.belderia.driverapp.data.network

data class NextOrderListData(
    val tab: String? = null,
    val items: List<NextOrderItemDto>? = null,
)
