/*
 * Outer layer holding PreferencesData, which holds DriverPreferences, and each level may be null.
 */
package id.belderia.driverapp.data.network

data class PreferencesEnvelope(
    val data: PreferencesData? = null
)
