package id.belderia.driverapp.data.network

// model leaderboard
data class LeaderboardEntry(
    val rank: Int = 0,
    val driver_id: Long = 0,
    val name: String? = null,
    val photo_url: String? = null,
    val vehicle_type: String? = null,
    val rating: Double = 5.0,
    val orders: Int = 0,
    val distance_m: Long = 0,
    val distance_text: String? = null,
    val is_me: Boolean = false
)
