/*
 * Pairs a text string with an Int value, and either may be null.
 */
package id.belderia.driverapp.data.network

data class TextValue(
    val text: String? = null,
    val value: Int? = null,
)
