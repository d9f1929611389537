/*
 * Shows an order's route on a map and animates a car marker along it. onCreate starts both the map
 * load and the network fetch of the drive data. Whichever of the two finishes last lets
 * renderIfReady fill the bottom card and call drawOnMap, which stores the route in routePoints.
 * startJourney then runs RouteSimulator over those points in a coroutine that moves the marker,
 * and arrived shows the trip summary before finishing. The isDriving flag is shared by the start
 * button and the cancel handlers, so neither a second run nor a cancel can happen during a trip.
 */
package id.belderia.driverapp.ui.nextorder

import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.button.MaterialButton

import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.DriveModeData
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.location.RouteSimulator
import id.belderia.driverapp.ui.helper.MapHelper
import id.belderia.driverapp.ui.helper.UIHelper

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drive Mode: driver menekan "Mulai Perjalanan" untuk menggerakkan marker
 * kendaraan sepanjang rute.
 */
class DriveModeActivity : AppCompatActivity(), OnMapReadyCallback {

    companion object {
        /**
         * Key for the order id that onCreate reads from the launching intent; a missing or blank
         * value closes the screen in loadDriveMode.
         */
        const val EXTRA_ORDER_ID = "extra_order_id"
    }

    private var googleMap: GoogleMap? = null
    /**
     * Created by drawOnMap and moved by the simulator callback; set back to null whenever the map
     * is cleared.
     */
    private var vehicleMarker: Marker? = null
    /**
     * The running simulation, kept so onDestroy can cancel it.
     */
    private var driveJob: Job? = null

    private var orderId: String? = null
    /**
     * Set only after a successful fetch; renderIfReady does nothing while it is null.
     */
    private var driveData: DriveModeData? = null

    // Titik-titik rute. Diisi saat render map.
    private var routePoints: List<LatLng> = emptyList()
    /**
     * True from startJourney until arrival or a simulation error; while true it blocks a second
     * start and the cancel dialog.
     */
    private var isDriving = false
    private var mapReady = false

    // UI
    private lateinit var progress: ProgressBar
    private lateinit var bottomCard: View
    private lateinit var tvKind: TextView
    private lateinit var tvFare: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvMeta: TextView
    private lateinit var tvOrigin: TextView
    private lateinit var tvDestination: TextView
    private lateinit var destRow: View
    private lateinit var tvHint: TextView
    private lateinit var btnStart: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive_mode)

        orderId = intent.getStringExtra(EXTRA_ORDER_ID)

        bindViews()

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mapFragment?.getMapAsync(this)

        // Called after bindViews because it shows the progress view, which must already be bound.
        loadDriveMode()
    }

    override fun onDestroy() {
        driveJob?.cancel()
        super.onDestroy()
    }

    private fun bindViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { onCancelPressed() }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { onCancelPressed() }

        progress = findViewById(R.id.progress)
        bottomCard = findViewById(R.id.bottom_card)
        tvKind = findViewById(R.id.tv_kind)
        tvFare = findViewById(R.id.tv_fare)
        tvTitle = findViewById(R.id.tv_title)
        tvMeta = findViewById(R.id.tv_meta)
        tvOrigin = findViewById(R.id.tv_origin)
        tvDestination = findViewById(R.id.tv_destination)
        destRow = findViewById(R.id.dest_row)
        tvHint = findViewById(R.id.tv_hint)
        btnStart = findViewById(R.id.btn_start)

        btnStart.setOnClickListener { startJourney() }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false
        mapReady = true
        // The fetch may have finished before the map was ready, so rendering is attempted here as
        // well as after the load.
        renderIfReady()
    }

    private fun loadDriveMode() {
        val id = orderId
        // A null or blank id toasts and finishes without any network call.
        if (id.isNullOrBlank()) {
            UIHelper.toast(this, "ID order tidak valid")
            finish()
            return
        }
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    val res = RetrofitClient.driverApiService.getDriveMode(id)
                    // An HTTP success with a null body or null data still counts as a failure, and
                    // the response code goes into the message.
                    if (res.isSuccessful && res.body()?.data != null) {
                        Result.success(res.body()?.data)
                    } else {
                        Result.failure<DriveModeData>(
                            RuntimeException("Gagal memuat drive mode (${res.code()})")
                        )
                    }
                } catch (e: Exception) {
                    Result.failure<DriveModeData>(e)
                }
            }
            // This runs back on the main dispatcher, so views can be updated here.
            progress.visibility = View.GONE
            result.onSuccess { data ->
                driveData = data
                renderIfReady()
            }.onFailure { e ->
                UIHelper.toast(this@DriveModeActivity, e.message ?: "Gagal memuat data")
                // Any load failure, network exception or bad response, closes the screen after the
                // toast.
                finish()
            }
        }
    }

    private fun renderIfReady() {
        // Needs both the map and the data. It is called from both onMapReady and the load, so
        // whichever arrives second does the drawing.
        val map = googleMap ?: return
        val data = driveData ?: return

        bottomCard.visibility = View.VISIBLE

        // A null kind is treated as "route", which falls into the blue else branch here and the
        // default hint below.
        val kind = data.kind ?: "route"
        val colorText: Int
        val bgStyle: Int
        when (kind) {
            "rental" -> {
                bgStyle = R.drawable.bg_pill_kind_teal
                colorText = R.color.teal_primary
            }
            "ride" -> {
                bgStyle = R.drawable.bg_pill_kind_neutral
                colorText = R.color.text_secondary
            }
            else -> {
                bgStyle = R.drawable.bg_pill_kind_blue
                colorText = R.color.blue_primary
            }
        }
        tvKind.background = ContextCompat.getDrawable(this, bgStyle)
        tvKind.setTextColor(ContextCompat.getColor(this, colorText))
        tvKind.text = data.kind_label ?: data.kind ?: "Rute"
        tvFare.text = data.fare_text ?: ""
        tvTitle.text = data.title ?: "Perjalanan"
        tvMeta.text = metaText(data)
        tvOrigin.text = data.origin?.text ?: "Lokasi awal"

        val destText = data.destination?.text
        // The destination row is shown only when its text is non-blank and differs from the origin
        // text.
        if (!destText.isNullOrBlank() && destText != data.origin?.text) {
            destRow.visibility = View.VISIBLE
            tvDestination.text = destText
        } else {
            destRow.visibility = View.GONE
            tvDestination.text = ""
        }

        tvHint.text = when (kind) {
            "ride" -> "Antar penumpang ke titik tujuan. Rute mengikuti jalan dari server."
            "rental" -> "Rental dimulai. Kembalikan kendaraan ke lokasi awal sesuai paket."
            else -> "Jalankan via rute tambahan. Rute mengikuti jalan dari server."
        }

        drawOnMap(map, data)
    }

    private fun metaText(data: DriveModeData): String {
        // Distance and duration are used only as a pair. For example, "5 km" and "12 min" give "5
        // km · 12 min". If either is missing, the pickup and dropoff estimates are joined instead,
        // and if none exist the waiting text is shown.
        val dist = data.distance_text?.takeIf { it.isNotBlank() }
        val dur = data.duration_text?.takeIf { it.isNotBlank() }
        if (dist != null && dur != null) return "$dist · $dur"
        val pickup = data.estimates?.pickup?.takeIf { it.isNotBlank() }
        val dropoff = data.estimates?.dropoff?.takeIf { it.isNotBlank() }
        val parts = listOfNotNull(pickup, dropoff)
        return if (parts.isEmpty()) "Menunggu estimasi" else parts.joinToString(" · ")
    }

    private fun drawOnMap(map: GoogleMap, data: DriveModeData) {
        // Clearing removes all earlier polylines and markers, so the old vehicle marker reference
        // is dropped before redrawing.
        map.clear()
        vehicleMarker = null

        // This fixed coordinate is used when origin is missing; the destination defaults to the
        // origin.
        val origin = data.origin?.toLatLng() ?: LatLng(-6.3186, 106.8069)
        val dest = data.destination?.toLatLng() ?: origin
        // Points at exactly 0,0 are dropped before the path is used.
        val path = data.path?.mapNotNull { p ->
            if (p.lat == 0.0 && p.lng == 0.0) null else p.toLatLng()
        } ?: emptyList()

        // A server path is used only with two or more points; otherwise an interpolated straight
        // line joins origin and destination.
        val poly = if (path.size >= 2) path else straightPath(origin, dest)
        routePoints = poly

        val polyOpts = PolylineOptions()
            .addAll(poly)
            .width(14f)
            .color(ContextCompat.getColor(this, R.color.header_background))
            .geodesic(true)
        map.addPolyline(polyOpts)

        map.addMarker(MarkerOptions().position(origin).title("Titik Awal"))
        map.addMarker(MarkerOptions().position(dest).title("Titik Tujuan"))

        val vehicleIcon = MapHelper.bitmapDescriptorFromVector(this, R.drawable.ic_car)
        // The car starts at the first route point, which may differ from the origin marker.
        val start = poly.firstOrNull() ?: origin
        vehicleMarker = map.addMarker(
            MarkerOptions()
                .position(start)
                .icon(vehicleIcon)
                .title("Kendaraan")
                .anchor(0.5f, 0.5f)
                .flat(true)
        )

        // If building the bounds or animating to them throws, the camera instead centers on the
        // origin at zoom 14. The value 120 is the edge padding in pixels.
        try {
            val bounds = LatLngBounds.Builder().include(origin).include(dest).build()
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120))
        } catch (e: Exception) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, 14f))
        }
    }

    private fun straightPath(a: LatLng, b: LatLng): List<LatLng> {
        val out = ArrayList<LatLng>()
        // Interpolation is linear in degrees. Eighty steps give 81 points including both ends;
        // with latitudes 0 and 1, step 40 gives t = 0.5 and latitude 0.5.
        val steps = 80
        for (i in 0..steps) {
            val t = i.toDouble() / steps
            out.add(
                LatLng(
                    a.latitude + (b.latitude - a.latitude) * t,
                    a.longitude + (b.longitude - a.longitude) * t
                )
            )
        }
        return out
    }

    private fun startJourney() {
        // Taps during a run are ignored, and a route needs at least two points, which drawOnMap
        // always supplies once rendered.
        if (isDriving) return
        if (routePoints.size < 2) {
            UIHelper.toast(this, "Rute belum siap")
            return
        }
        isDriving = true
        btnStart.isEnabled = false
        btnStart.text = "Dalam perjalanan..."
        tvHint.text = "Kendaraan berjalan mengikuti rute..."

        // Durasi simulasi proporsional dari jarak.
        val totalMeters = routePathMeters(routePoints)
        // Route meters divided by 8 give milliseconds, then clamped. For example, 2,000 m gives
        // 250, which is raised to 8,000; 200,000 m gives 25,000; 500,000 m gives 62,500, which is
        // capped at 45,000.
        val durationMs = (totalMeters / 8.0).toLong().coerceIn(8000L, 45000L) // klamp 8–45 dtk

        driveJob = lifecycleScope.launch {
            try {
                // Each callback moves the marker and turns it to the bearing; updates are skipped
                // if the marker is null.
                RouteSimulator.runAlongPath(routePoints, durationMs) { pos, bearing ->
                    vehicleMarker?.let { m ->
                        m.position = pos
                        m.rotation = bearing
                    }
                }
                arrived()
            } catch (e: CancellationException) {
                // Cancellation, such as from onDestroy, is rethrown so the coroutine ends as
                // cancelled instead of being treated as a failure.
                throw e
            } catch (e: Exception) {
                // Any other error restores the start button so the driver can try again.
                isDriving = false
                btnStart.isEnabled = true
                btnStart.text = "Mulai Perjalanan"
            }
        }
    }

    private fun routePathMeters(points: List<LatLng>): Double {
        var sum = 0.0
        // Location.distanceBetween writes the meters for each consecutive pair into r[0]; a list
        // with fewer than two points returns 0.
        for (i in 1 until points.size) {
            val r = FloatArray(1)
            Location.distanceBetween(
                points[i - 1].latitude, points[i - 1].longitude,
                points[i].latitude, points[i].longitude, r
            )
            sum += r[0].toDouble()
        }
        return sum
    }

    private fun arrived() {
        // Clearing the flag lets the cancel handlers show their dialog again.
        isDriving = false
        btnStart.isEnabled = true
        btnStart.text = "Selesai"
        // The activity finishes only through the summary dialog's callback.
        UIHelper.showTripSummaryDialog(this) {
            finish()
        }
    }

    private fun onCancelPressed() {
        // Back and cancel are both refused during a trip; otherwise the user must confirm before
        // the screen closes.
        if (isDriving) {
            UIHelper.toast(this, "Perjalanan sedang berlangsung")
            return
        }
        UIHelper.confirm(
            this,
            title = "Batalkan Perjalanan?",
            message = "Perjalanan belum dimulai. Batalkan dan kembali ke menu?",
            positiveText = "Ya, Batalkan",
            negativeText = "Kembali",
            onPositive = { finish() }
        )
    }
}
