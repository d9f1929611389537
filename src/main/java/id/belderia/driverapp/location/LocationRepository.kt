package id.belderia.driverapp.location

import android.location.Location

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Lokasi terakhir supir untuk seluruh app. Layar membaca [currentLocation]; hanya [LocationService]
 * yang menulis.
 */
object LocationRepository {
    private val location = MutableStateFlow<Location?>(null)

    /** Null sampai fix pertama masuk; sesudah itu tetap berisi fix terakhir walau service berhenti. */
    val currentLocation: StateFlow<Location?> = location.asStateFlow()

    internal fun update(loc: Location) {
        location.value = loc
    }
}
