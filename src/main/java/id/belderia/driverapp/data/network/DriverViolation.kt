package id.belderia.driverapp.data.network

/** Pelanggaran driver. */
data class DriverViolation(
    val id: Long = 0L,
    val code: String? = null,
    val category: String? = null,
    val severity: Int = 0,
    val points: Int = 0,
    val fine_amount: Long = 0L,
    val fine_amount_text: String? = null,
    val note: String? = null,
    val status: String? = null,
    val order_id: String? = null,
    val created_at: String? = null,
)
