package id.belderia.driverapp.data.network

import com.google.android.gms.maps.model.LatLng

// Helper konversi titik {lat, lng} -> LatLng Google Maps
data class LatLngPoint(val lat: Double = 0.0, val lng: Double = 0.0) {
    /**
     * No range check is done, and a default point maps to 0.0, 0.0, which is a real coordinate.
     */
    fun toLatLng(): LatLng = LatLng(lat, lng)
}
