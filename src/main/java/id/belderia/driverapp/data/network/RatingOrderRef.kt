/*
 * Order reference whose text fields default to null, while amount is an Int defaulting to 0.
 */
package id.belderia.driverapp.data.network

data class RatingOrderRef(
    val id: String? = null,
    val order_no: String? = null,
    val pickup_text: String? = null,
    val dropoff_text: String? = null,
    val source: String? = null,
    val amount: Int = 0
)
