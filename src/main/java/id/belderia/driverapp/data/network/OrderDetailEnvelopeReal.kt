package id.belderia.driverapp.data.network

/**
 * Envelope: { data: RealTrip }.
 */
data class OrderDetailEnvelopeReal(val data: RealTrip? = null)
