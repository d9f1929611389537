/*
 * Holds a koperasi status payload with state, token and expires_at, user and driver details,
 * reason and message; every field is nullable except remaining, which defaults to 0.
 */
package id.belderia.driverapp.data.network

data class KoperasiStatusData(
    val state: String? = null,
    val token: String? = null,
    val expires_at: String? = null,
    val user: RealUser? = null,
    val driver: KoperasiDriverInfo? = null,
    val reason: String? = null,
    val message: String? = null,
    val remaining: Long = 0
)
