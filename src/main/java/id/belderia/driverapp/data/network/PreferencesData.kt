/*
 * Wraps a nullable DriverPreferences that is null by default, so callers must check it.
 */
package id.belderia.driverapp.data.network

data class PreferencesData(
    val preferences: DriverPreferences? = null
)
