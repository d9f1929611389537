/*
 * Holds one vehicle unit; every field has a default, so omitted values become null, empty text or
 * false.
 */
package id.belderia.driverapp.data.network

data class VehicleUnit(
    val id: Long? = null,
    val code: String = "",
    val plate: String? = null,
    val owner_type: String? = null,
    val renter_name: String? = null,
    val price_per_day: Long? = null,
    val is_dummy: Boolean = false,
    val vehicle: VehicleModel? = null,
)
