/*
 * Asks the directions endpoint for a road route between two points, using the activity's vehicle
 * type, and returns the first route's path as map coordinates, or an empty list on failure.
 */
package id.belderia.driverapp.ui.live

import com.google.android.gms.maps.model.LatLng
import id.belderia.driverapp.data.network.RetrofitClient

suspend fun fetchRoadRoute(
    origin: LatLng,
    destination: LatLng,
    activity: DriverLiveActivity,
): List<LatLng> {
    return try {
        val resp = RetrofitClient.driverApiService.getDirections(
            "${origin.latitude},${origin.longitude}",
            "${destination.latitude},${destination.longitude}",
            activity.vehicleType,
        )
        // The status is not checked; a failed response or missing routes falls through to an empty
        // path. Only the first route is used.
        val path = resp.body()?.data?.routes?.firstOrNull()?.path ?: emptyList()
        path.map { it.toLatLng() }
    } catch (_: Exception) { emptyList() }
}
