/*
 * Bundles an offer id and seq number with nullable order, passenger and pickup details.
 */
package id.belderia.driverapp.data.network

data class InboxItem(
    val offer_id: Long = 0,
    val seq: Int = 0,
    val order: RealOrder? = null,
    val passenger: RealUser? = null,
    val pickup: PickupEstimate? = null
)
