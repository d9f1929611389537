/*
 * Describes one price line as key, label and value strings, all nullable.
 */
package id.belderia.driverapp.data.network

data class PriceLineDto(
    val key: String? = null,
    val label: String? = null,
    val value: String? = null
)
