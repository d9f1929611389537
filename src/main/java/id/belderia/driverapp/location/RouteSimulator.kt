package id.belderia.driverapp.location

import android.location.Location

import com.google.android.gms.maps.model.LatLng

import kotlinx.coroutines.delay

/**
 * Menggerakkan posisi kendaraan di sepanjang polyline rute dengan laju rata menurut jarak
 * (simulasi Drive Mode).
 */
object RouteSimulator {
    private const val FRAME_MS = 33L

    /**
     * Berjalan dari titik pertama sampai titik terakhir [points] dalam kira-kira [durationMs].
     * [onStep] dipanggil tiap frame di dispatcher pemanggil dengan posisi dan bearing (derajat,
     * 0 = utara) segmen yang sedang dilalui; panggilan terakhir tepat di titik akhir. Dapat
     * dibatalkan di setiap frame; kembali normal begitu titik akhir tercapai.
     */
    suspend fun runAlongPath(points: List<LatLng>, durationMs: Long, onStep: (LatLng, Float) -> Unit) {
        if (points.isEmpty()) return
        if (points.size == 1) { onStep(points[0], 0f); return }

        // cumulative[i] = jarak (m) dari titik 0 sampai titik i.
        val cumulative = DoubleArray(points.size)
        for (i in 1 until points.size) {
            val a = points[i - 1]; val b = points[i]
            cumulative[i] = cumulative[i - 1] +
                LocationHelper.calculateDistance(a.latitude, a.longitude, b.latitude, b.longitude)
        }
        val total = cumulative.last()
        val frames = (durationMs / FRAME_MS).coerceAtLeast(1L)

        var segment = 1
        onStep(points[0], bearing(points[0], points[1]))
        for (frame in 1..frames) {
            delay(FRAME_MS)
            val target = total * frame / frames
            // Maju ke segmen yang memuat jarak target; segmen sepanjang 0 m terlewati.
            while (segment < points.size - 1 && cumulative[segment] < target) segment++
            val a = points[segment - 1]; val b = points[segment]
            val length = cumulative[segment] - cumulative[segment - 1]
            val t = if (length > 0.0) ((target - cumulative[segment - 1]) / length).coerceIn(0.0, 1.0) else 1.0
            val pos = if (frame == frames) points.last() else LatLng(
                a.latitude + (b.latitude - a.latitude) * t,
                a.longitude + (b.longitude - a.longitude) * t,
            )
            onStep(pos, bearing(a, b))
        }
    }

    /** Bearing awal dalam derajat, -180..180, 0 = utara (hasil kedua Location.distanceBetween). */
    private fun bearing(from: LatLng, to: LatLng): Float {
        val result = FloatArray(2)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
        return result[1]
    }
}
