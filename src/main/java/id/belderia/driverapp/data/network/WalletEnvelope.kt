/*
 * Outer wrapper whose data field holds the wallet data and defaults to null.
 */
package id.belderia.driverapp.data.network

data class WalletEnvelope(val data: WalletData? = null)
