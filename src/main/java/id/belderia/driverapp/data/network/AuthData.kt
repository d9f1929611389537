/*
 * Holds an optional token, an expires_at string and a RealUser.
 */
package id.belderia.driverapp.data.network

data class AuthData(
    val token: String? = null,
    val expires_at: String? = null,
    val user: RealUser? = null,
)
