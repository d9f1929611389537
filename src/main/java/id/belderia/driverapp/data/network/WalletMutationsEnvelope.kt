package id.belderia.driverapp.data.network

/**
 * Shaped like the other wallet list envelopes; data stays null when absent.
 */
data class WalletMutationsEnvelope(val data: JsonResult? = null)
