package id.belderia.driverapp.ui.live

import android.location.Location
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Same semantics as [currentLocationOnce] but capped by 8s; returns null
 * on timeout or error. A cancelled caller is cancelled here too.
 */
suspend fun locationWithTimeout(): Location? =
    try {
        // 8000 ms is 8 s; on timeout this returns null instead of throwing.
        withTimeoutOrNull(8000L) { currentLocationOnce() }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) { null }
