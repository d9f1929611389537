/*
 * Pairs an order with its passenger; either may be null.
 */
package id.belderia.driverapp.data.network

data class RealTrip(
    val order: RealOrder? = null,
    val passenger: RealUser? = null
)
