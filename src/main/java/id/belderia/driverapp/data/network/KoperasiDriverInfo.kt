/*
 * Holds member identity plus a nested driver verification; eligible defaults to false, and reason
 * is optional text.
 */
package id.belderia.driverapp.data.network

data class KoperasiDriverInfo(
    val koperasi_user_id: Long = 0,
    val member_id: Long = 0,
    val id_member: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val driver: KoperasiDriverVerification? = null,
    val eligible: Boolean = false,
    val reason: String? = null
)
