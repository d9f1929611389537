/*
 * Holds one wallet, which defaults to null when none is given.
 */
package id.belderia.driverapp.data.network

data class WalletData(val wallet: WalletInfo? = null)
