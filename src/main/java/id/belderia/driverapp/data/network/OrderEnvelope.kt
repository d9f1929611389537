package id.belderia.driverapp.data.network

/** Envelope: { data: OrderData }. */
data class OrderEnvelope(val data: OrderData? = null)
