package id.belderia.driverapp.ui.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.animation.LinearInterpolator

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

object MapHelper {
    private const val MARKER_ANIM_MS = 1_000L

    /**
     * Animasi yang sedang berjalan per marker, supaya fix baru menggantikan animasi lama. Entri
     * dibuang saat animasinya selesai atau dibatalkan. Hanya disentuh dari main thread.
     */
    private val running = HashMap<Marker, ValueAnimator>()

    /**
     * Gambar drawable (vektor atau bitmap) ke Bitmap seukuran intrinsiknya untuk ikon marker.
     * Drawable yang tak ditemukan memakai marker bawaan.
     */
    fun bitmapDescriptorFromVector(context: Context, @DrawableRes resId: Int): BitmapDescriptor {
        val drawable = ContextCompat.getDrawable(context, resId)
            ?: return BitmapDescriptorFactory.defaultMarker()
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /** Geser marker dari posisinya sekarang ke [to] secara linear. Hanya posisi; rotasi tidak diubah. */
    fun animateMarker(marker: Marker, to: LatLng) {
        running.remove(marker)?.cancel()
        val from = marker.position
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = MARKER_ANIM_MS
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                val t = anim.animatedFraction.toDouble()
                try {
                    marker.position = LatLng(
                        from.latitude + (to.latitude - from.latitude) * t,
                        from.longitude + (to.longitude - from.longitude) * t,
                    )
                } catch (_: Exception) {
                    // Marker sudah dihapus (mis. map.clear()): hentikan animasinya.
                    anim.cancel()
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (running[marker] === animation) running.remove(marker)
                }
            })
        }
        running[marker] = animator
        animator.start()
    }
}
