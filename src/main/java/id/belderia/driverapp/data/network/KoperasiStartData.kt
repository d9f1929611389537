/*
 * Holds a request token and challenge, with expires_at and ttl defaulting to zero, plus nullable
 * phone and wa_ fields.
 */
package id.belderia.driverapp.data.network

data class KoperasiStartData(
    val request_token: String? = null,
    val challenge: String? = null,
    val expires_at: Long = 0,
    val ttl: Int = 0,
    val wa_number: String? = null,
    val phone: String? = null,
    val wa_message: String? = null,
    val wa_url: String? = null
)
