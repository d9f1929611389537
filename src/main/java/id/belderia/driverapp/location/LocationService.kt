package id.belderia.driverapp.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import id.belderia.driverapp.R

/**
 * Sumber GPS app: mengambil fix dari [LocationManager] platform (GPS + jaringan) dan menaruhnya di
 * [LocationRepository].
 *
 *  • Berjalan sebagai foreground service bertipe `location`, jadi GPS tetap menyala saat layar
 *    dikunci atau app di background (lihat DriverLiveService).
 *  • [Companion.setDriving] mempercepat interval update selama perjalanan (navigasi).
 *  • Tanpa izin lokasi, [Companion.start] tidak melakukan apa-apa.
 */
class LocationService : Service(), LocationListener {

    private var locationManager: LocationManager? = null

    /** Mode yang sedang terpasang di LocationManager; null = belum ada permintaan update. */
    private var requestedDriving: Boolean? = null

    override fun onCreate() {
        super.onCreate()
        instanceRef = this
        locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        createChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForeground dipanggil pada setiap start, karena setiap startForegroundService
        // menuntutnya. Izin yang dicabut atau promote yang ditolak sistem menghentikan service.
        if (!hasLocationPermission(this) || !promoteForeground()) {
            stopSelf()
            return START_NOT_STICKY
        }
        requestUpdates()
        // Tidak sticky: pemakai (layar / DriverLiveService) memanggil start lagi bila perlu.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        try {
            locationManager?.removeUpdates(this)
        } catch (_: Exception) {}
        requestedDriving = null
        if (instanceRef === this) instanceRef = null
        super.onDestroy()
    }

    /**
     * Pasang (ulang) permintaan update dengan interval sesuai [driving]. Tidak melakukan apa-apa
     * bila mode yang sama sudah terpasang.
     */
    @SuppressLint("MissingPermission")
    private fun requestUpdates() {
        if (instanceRef !== this) return
        val lm = locationManager ?: return
        val fast = driving
        if (requestedDriving == fast) return
        if (!hasLocationPermission(this)) return
        try {
            lm.removeUpdates(this)
            val interval = if (fast) DRIVING_INTERVAL_MS else IDLE_INTERVAL_MS
            val minDistance = if (fast) 0f else IDLE_MIN_DISTANCE_M
            // Provider yang sedang mati tetap didaftarkan; LocationManager mulai mengirim fix
            // begitu provider itu dinyalakan. Provider yang tidak ada di perangkat dilewati.
            val available = lm.allProviders
            var registered = false
            for (provider in PROVIDERS) {
                if (provider !in available) continue
                lm.requestLocationUpdates(provider, interval, minDistance, this, Looper.getMainLooper())
                registered = true
            }
            requestedDriving = if (registered) fast else null
            // Isi lokasi awal dari fix terakhir yang diketahui, supaya layar tidak menunggu fix baru.
            if (registered) publishLastKnown(lm)
        } catch (_: SecurityException) {
            requestedDriving = null
        } catch (_: IllegalArgumentException) {
            requestedDriving = null
        }
    }

    @SuppressLint("MissingPermission")
    private fun publishLastKnown(lm: LocationManager) {
        val last = PROVIDERS.mapNotNull { provider ->
            try { lm.getLastKnownLocation(provider) } catch (_: Exception) { null }
        }.maxByOrNull { it.elapsedRealtimeNanos } ?: return
        offer(last)
    }

    private fun offer(location: Location) {
        if (isBetter(location, LocationRepository.currentLocation.value)) LocationRepository.update(location)
    }

    /**
     * Fix dari provider yang sama selalu dipakai bila tidak lebih tua. Fix dari provider lain (mis.
     * jaringan di sela GPS) hanya dipakai bila akurasinya tidak jauh lebih buruk, atau fix saat ini
     * sudah basi.
     */
    private fun isBetter(candidate: Location, current: Location?): Boolean {
        if (current == null) return true
        val ageNs = candidate.elapsedRealtimeNanos - current.elapsedRealtimeNanos
        if (ageNs < 0) return false
        if (candidate.provider == current.provider) return true
        if (ageNs > STALE_NS) return true
        if (!candidate.hasAccuracy() || !current.hasAccuracy()) return true
        return candidate.accuracy <= current.accuracy + ACCURACY_SLACK_M
    }

    // ── LocationListener ──

    override fun onLocationChanged(location: Location) {
        offer(location)
    }

    // Tiga callback di bawah abstrak sebelum API 30, jadi wajib di-override di sini.
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    // ── Notifikasi foreground ──

    private fun createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(CHANNEL_ID, "Lokasi", NotificationManager.IMPORTANCE_LOW)
            .apply { description = "Menjaga GPS tetap aktif untuk pesanan"; setShowBadge(false) }
        nm.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        val open = packageManager.getLaunchIntentForPackage(packageName)
        val tap = open?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_white)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Lokasi aktif untuk menerima dan menjalankan pesanan")
            .setContentIntent(tap)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true).setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    /** API 29+ memakai tipe layanan location (harus sama dengan manifest). False bila ditolak. */
    private fun promoteForeground(): Boolean = try {
        val notification = buildNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIF_ID, notification)
        }
        true
    } catch (_: Exception) {
        false
    }

    companion object {
        const val CHANNEL_ID = "driver_location"
        const val NOTIF_ID = 2470
        private const val DRIVING_INTERVAL_MS = 1_000L
        private const val IDLE_INTERVAL_MS = 5_000L
        private const val IDLE_MIN_DISTANCE_M = 5f
        private const val STALE_NS = 10_000_000_000L
        private const val ACCURACY_SLACK_M = 20f
        private val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

        @Volatile private var instanceRef: LocationService? = null

        /** True selama perjalanan (menuju jemput / mengantar): update tiap detik. */
        @Volatile private var driving = false

        private fun hasLocationPermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

        /** Mulai pelacakan. Tanpa izin lokasi, atau bila sistem menolak start, tidak terjadi apa-apa. */
        fun start(context: Context) {
            if (!hasLocationPermission(context)) return
            try {
                ContextCompat.startForegroundService(context, Intent(context, LocationService::class.java))
            } catch (_: Exception) {
                // Mis. start foreground service dari background (API 31+) ditolak sistem.
            }
        }

        fun stop(context: Context) {
            try {
                context.stopService(Intent(context, LocationService::class.java))
            } catch (_: Exception) {}
        }

        /** Berlaku segera bila service berjalan, dan diingat untuk start berikutnya. */
        fun setDriving(driving: Boolean) {
            this.driving = driving
            val service = instanceRef ?: return
            Handler(Looper.getMainLooper()).post { service.requestUpdates() }
        }
    }
}
