/*
 * Keeps the driver's login session in one private SharedPreferences file. save stores the token
 * and the driver profile, saveKoperasi stores the koperasi ids, and the getters read them back,
 * returning 0L or null when a key is absent. Each call fetches the preferences again from the
 * given Context. Each write uses apply, which writes to disk asynchronously but makes the new
 * value visible to later reads in the same process.
 */
package id.belderia.driverapp.data.local

import android.content.Context
import android.content.SharedPreferences

object DriverSession {
    private const val PREFS = "driver_live_session"
    private const val KEY_TOKEN = "token"
    private const val KEY_ID = "driver_id"
    private const val KEY_NAME = "driver_name"
    private const val KEY_EMAIL = "driver_email"
    private const val KEY_KOPERASI_USER_ID = "koperasi_user_id"
    private const val KEY_KOPERASI_MEMBER_ID = "koperasi_member_id"
    private const val KEY_KOPERASI_ID_MEMBER = "koperasi_id_member"

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun save(
        context: Context,
        token: String,
        driverId: Long,
        name: String,
        email: String,
    ) {
        prefs(context)
            .edit()
            .putString(KEY_TOKEN, token)
            .putLong(KEY_ID, driverId)
            .putString(KEY_NAME, name)
            .putString(KEY_EMAIL, email)
            .apply()
    }

    /**
     * A null id is stored as 0L, so a reader cannot tell a null from a real zero. A null idMember
     * passed to putString removes that key instead of storing a value.
     */
    fun saveKoperasi(context: Context, koperasiUserId: Long?, memberId: Long?, idMember: String?) {
        prefs(context)
            .edit()
            .putLong(KEY_KOPERASI_USER_ID, koperasiUserId ?: 0L)
            .putLong(KEY_KOPERASI_MEMBER_ID, memberId ?: 0L)
            .putString(KEY_KOPERASI_ID_MEMBER, idMember)
            .apply()
    }

    fun koperasiUserId(context: Context): Long = prefs(context).getLong(KEY_KOPERASI_USER_ID, 0L)
    fun koperasiMemberId(context: Context): Long = prefs(context).getLong(KEY_KOPERASI_MEMBER_ID, 0L)
    /**
     * A stored blank id is returned as null, the same as a missing one.
     */
    fun idMember(context: Context): String? =
        prefs(context).getString(KEY_KOPERASI_ID_MEMBER, null)?.takeIf { it.isNotBlank() }

    fun token(context: Context): String? =
        prefs(context).getString(KEY_TOKEN, null)?.takeIf { it.isNotBlank() }

    /**
     * Returns 0L when no driver has been saved.
     */
    fun driverId(context: Context): Long = prefs(context).getLong(KEY_ID, 0L)
    fun name(context: Context): String? = prefs(context).getString(KEY_NAME, null)
    fun email(context: Context): String? = prefs(context).getString(KEY_EMAIL, null)

    /**
     * token already turns blank into null, so this is true only when a non-blank token is stored.
     */
    fun isLoggedIn(context: Context): Boolean = !token(context).isNullOrBlank()

    /**
     * Removes every key in the file, including the koperasi ids and the vehicle choice.
     */
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }

    // Nilai 'driving' dipakai bila kendaraan belum pernah dipilih.
    fun vehicle(context: Context): String =
        prefs(context).getString(KEY_VEHICLE, "driving") ?: "driving"

    fun setVehicle(context: Context, vehicle: String) {
        prefs(context).edit().putString(KEY_VEHICLE, vehicle).apply()
    }

    /**
     * This constant is declared after the functions that use it, which is fine because const
     * values are inlined where they are used.
     */
    private const val KEY_VEHICLE = "vehicle"
}
