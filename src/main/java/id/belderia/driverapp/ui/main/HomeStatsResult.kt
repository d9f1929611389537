package id.belderia.driverapp.ui.main

import id.belderia.driverapp.data.network.DriverStatsData
import id.belderia.driverapp.data.network.LeaderboardData
import id.belderia.driverapp.data.network.RetrofitClient

/** Result pair of stats + leaderboard (or null when stats are missing or a call fails). */
internal suspend fun HomeFragment.loadHomeStatsResult(): Pair<DriverStatsData, LeaderboardData?>? = try {
    val api = RetrofitClient.realDriverApiService
    val stats = api.stats().body()?.data
    val leaderboard = api.leaderboard("orders", "month", 1).body()?.data
    // A missing leaderboard still returns the stats; missing stats or an exception from either
    // call gives null.
    if (stats == null) null else stats to leaderboard
} catch (e: Exception) {
    null
}
