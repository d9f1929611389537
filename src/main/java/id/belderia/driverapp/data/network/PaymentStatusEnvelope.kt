/*
 * Wraps one PaymentStatusDto under a data field defaulting to null.
 */
package id.belderia.driverapp.data.network

data class PaymentStatusEnvelope(
    val data: PaymentStatusDto? = null
)
