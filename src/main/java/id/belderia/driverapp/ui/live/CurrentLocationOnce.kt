package id.belderia.driverapp.ui.live

import android.location.Location
import id.belderia.driverapp.location.LocationRepository
import kotlinx.coroutines.flow.first

/**
 * Suspends until the location repository publishes a non-null location
 * and returns it.
 */
suspend fun currentLocationOnce(): Location? {
    // Suspends with no limit until a location arrives; use locationWithTimeout for a bound.
    return LocationRepository.currentLocation.first { hasLocation(it) }
}
