/*
 * Holds a started flag, order and passenger with no booking; all nullable.
 */
package id.belderia.driverapp.data.network

data class StartNextOrderData(
    val started: Boolean? = null,
    val order: RealOrder? = null,
    val passenger: RealUser? = null,
)
