/*
 * Describes a vehicle type; only capacity_label and service_codes may be null, and other fields
 * default to zero or empty strings.
 */
package id.belderia.driverapp.data.network

data class VehicleModel(
  val id: Long = 0,
  val code: String = "",
  val name: String = "",
  val category: String = "",
  val price_per_km: Long = 0L,
  val base_fare: Long = 0L,
  val capacity_label: String? = null,
  val service_codes: List<String>? = null,
)
