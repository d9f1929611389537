/*
 * Holds a fare's gross amount, three labelled deductions, their total and the net, each with
 * optional display text.
 */
package id.belderia.driverapp.data.network

data class FareBreakdown(
    val gross: Long = 0L,
    val app_fee: Long = 0L,
    val app_fee_label: String? = null,
    val coaching_fee: Long = 0L,
    val coaching_fee_label: String? = null,
    val other_fee: Long = 0L,
    val other_fee_label: String? = null,
    val total_deduction: Long = 0L,
    val net: Long = 0L,
    val gross_text: String? = null,
    val app_fee_text: String? = null,
    val coaching_fee_text: String? = null,
    val other_fee_text: String? = null,
    val total_deduction_text: String? = null,
    val net_text: String? = null
)
