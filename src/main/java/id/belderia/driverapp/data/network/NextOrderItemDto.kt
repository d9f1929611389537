/*
 * Describes one upcoming order entry; every field is nullable with a null default, so an entry
 * lacking any value still builds.
 */
package id.belderia.driverapp.data.network

data class NextOrderItemDto(
    val id: String? = null,
    val kind: String? = null,
    val kind_label: String? = null,
    val title: String? = null,
    val date_time: String? = null,
    val order_no: String? = null,
    val distance_km: Int? = null,
    val distance_text: String? = null,
    val passenger_name: String? = null,
    val pickup_text: String? = null,
    val dropoff_text: String? = null,
    val has_detail: Boolean? = null,
)
