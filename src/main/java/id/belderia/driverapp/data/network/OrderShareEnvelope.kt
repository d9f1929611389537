/*
 * Wraps one OrderShareData in a data property that defaults to null.
 */
package id.belderia.driverapp.data.network

data class OrderShareEnvelope(val data: OrderShareData? = null)
