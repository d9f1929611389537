/*
 * Converts a location fix to a LatLng and passes it to onVehicleMoved on the UI thread.
 */
package id.belderia.driverapp.ui.live

import android.location.Location
import com.google.android.gms.maps.model.LatLng

suspend fun DriverLiveActivity.handleVehicleLocation(location: Location?) {
    // Null fixes are dropped silently.
    location ?: return
    val latLng = LatLng(location.latitude, location.longitude)
    runOnUiThread { onVehicleMoved(latLng) }
}
