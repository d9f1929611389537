/*
 * Holds a user profile with contact, vehicle, rating and koperasi fields; every field has a
 * default, so an instance builds even when values are missing.
 */
package id.belderia.driverapp.data.network

data class RealUser(
    val id: Long = 0,
    val name: String? = null,
    val phone: String? = null,
    val gender: String? = null,           // "L" / "P"
    val photo_url: String? = null,
    val vehicle_type: String? = null,
    val rating: Double = 5.0,
    val rating_count: Int = 0,
    val koperasi_user_id: Long? = null,
    val koperasi_member_id: Long? = null,
    val koperasi_id_member: String? = null,
    val koperasi_driver_status: String? = null,
) {
    /**
     * Maps "L" or "P" to its label; null or any other code yields an empty string.
     */
    val genderLabel: String get() = when (gender) {
        "L" -> "Laki-laki"
        "P" -> "Perempuan"
        else -> ""
    }
}
