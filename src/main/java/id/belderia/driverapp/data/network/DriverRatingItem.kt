package id.belderia.driverapp.data.network

// Rating dari penumpang (per-order).
data class DriverRatingItem(
    val id: Long = 0L,
    val rating: Int = 5,
    val note: String? = null,
    val created_at: String? = null,
    val passenger: RatingPassenger? = null,
    val order: RatingOrderRef? = null
)
