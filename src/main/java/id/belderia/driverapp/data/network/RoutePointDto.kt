/*
 * Pairs an optional label with optional coordinates. toLatLng returns a map point only when both
 * lat and lng are present, otherwise null.
 */
package id.belderia.driverapp.data.network

import com.google.android.gms.maps.model.LatLng

data class RoutePointDto(
    val text: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
) {
    fun toLatLng(): LatLng? {
        return if (lat != null && lng != null) {
            LatLng(lat, lng)
        } else null
    }
}
