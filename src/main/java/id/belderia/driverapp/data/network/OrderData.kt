/*
 * Wraps one RealOrder, which stays null when none is given.
 */
package id.belderia.driverapp.data.network

data class OrderData(
    val order: RealOrder? = null,
)
