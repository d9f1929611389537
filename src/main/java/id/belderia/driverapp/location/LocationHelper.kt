package id.belderia.driverapp.location

import android.location.Location

object LocationHelper {
    /** Jarak permukaan bumi (WGS84) antara dua titik, dalam meter. */
    fun calculateDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
        val result = FloatArray(1)
        Location.distanceBetween(lat1, lng1, lat2, lng2, result)
        return result[0]
    }
}
