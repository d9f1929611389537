package id.belderia.driverapp.ui.main

import android.location.Location
import com.google.android.gms.maps.model.LatLng

private fun HomeFragment.onLocationUpdate(location: Location?) {
    // A null fix is ignored, so the marker keeps its last position.
    location ?: return
    val pt = LatLng(location.latitude, location.longitude)
    updateDriverMarker(pt)

    // ── LIVE UPDATE — update rotasi mobil, cek arrival, follow camera ──
    if (liveActive) {
        updateLiveHeading(pt)
        checkLiveArrival(pt)
        followLiveCamera(pt)
    }
}
