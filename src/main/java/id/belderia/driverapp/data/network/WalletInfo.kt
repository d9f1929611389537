package id.belderia.driverapp.data.network

/**
 * Driver wallet state.
 */
data class WalletInfo(
    val id: Long = 0,
    val currency: String? = null,
    val balance: Long = 0,
    val balance_text: String? = null,
    val pending_balance: Long = 0,
    val pending_balance_text: String? = null,
    val total_earnings: Long = 0,
    val total_earnings_text: String? = null,
    val total_spent: Long = 0,
    val total_spent_text: String? = null,
)
