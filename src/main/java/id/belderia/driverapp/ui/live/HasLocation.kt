package id.belderia.driverapp.ui.live

import android.location.Location

/** Predicate for the "first non-null location" filter used by
 *  [currentLocationOnce]. */
internal fun hasLocation(location: Location?) = location != null
