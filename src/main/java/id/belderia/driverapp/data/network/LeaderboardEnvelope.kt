/*
 * Wraps an optional LeaderboardData payload in a single data field.
 */
package id.belderia.driverapp.data.network

data class LeaderboardEnvelope(val data: LeaderboardData? = null)
