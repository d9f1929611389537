/*
 * Holds one order's detail as plain values: strings, a list of PriceLineDto, an integer amount and
 * an OrderCoordsDto.
 */
package id.belderia.driverapp.data.network

/**
 * Every property defaults to null, so a no-argument instance is valid and readers must null-check
 * each field.
 */
data class OrderDetailDto(
    val id: String? = null,
    val kind: String? = null,
    val kind_label: String? = null,
    val created_label: String? = null,
    val created_date_text: String? = null,
    val order_no: String? = null,
    val passenger_name: String? = null,
    val pickup_text: String? = null,
    val dropoff_text: String? = null,
    val lines: List<PriceLineDto>? = null,
    val total_label: String? = null,
    val total_value: String? = null,
    val amount: Int? = null,
    val coords: OrderCoordsDto? = null,
)
