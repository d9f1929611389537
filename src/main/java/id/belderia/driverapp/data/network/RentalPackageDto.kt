/*
 * Describes a rental package by hours, per-hour price and total; every field may be null.
 */
package id.belderia.driverapp.data.network

data class RentalPackageDto(
    val id: String? = null,
    val hours: Int? = null,
    val label: String? = null,
    val price_per_hour: Int? = null,
    val total: Int? = null
)
