/*
 * Asks the fragment's driver API for directions between two points for the fragment's selected
 * vehicle.
 */
package id.belderia.driverapp.ui.main

import retrofit2.Response

internal suspend fun fetchLiveRoute(
    fragment: HomeFragment,
    origin: com.google.android.gms.maps.model.LatLng,
    dest: com.google.android.gms.maps.model.LatLng
): Response<id.belderia.driverapp.data.network.DirectionsEnvelope> {
    // Each point goes as a "lat,lng" string, for example "-6.2,106.8"; exceptions are not caught
    // here, so they reach the caller.
    return fragment.driverApi.getDirections("${origin.latitude},${origin.longitude}", "${dest.latitude},${dest.longitude}", fragment.selectedVehicle)
}
