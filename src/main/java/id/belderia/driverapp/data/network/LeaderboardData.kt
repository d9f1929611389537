/*
 * Holds leaderboard items for a tab and period, plus a separate entry in me.
 */
package id.belderia.driverapp.data.network

data class LeaderboardData(
    val tab: String? = null,
    val period: String? = null,
    val items: List<LeaderboardEntry>? = null,
    val me: LeaderboardEntry? = null   // posisi driver yang login
)
