/*
 * Wraps one OrderDetailDto in a data property that defaults to null.
 */
package id.belderia.driverapp.data.network

data class OrderDetailEnvelope(val data: OrderDetailDto? = null)
