/*
 * Runs the driver's home screen: a Google map with the driver's own marker, a row of stat cards
 * with today's earnings, and an overlay panel that takes a live order from pickup through the trip
 * to completion. GPS fixes arrive from LocationRepository's flow in observeLocation, which moves
 * the marker and, while liveActive is set, also updates the heading, the navigation camera and the
 * arrival checks. The panel is driven by livePhase through setLivePhase, and its primary button
 * branches on that phase. Network calls run on Dispatchers.IO, and their results are applied only
 * if the fragment is still added. resetLiveUi puts the shared live state back to idle after
 * completion, after a successful cancel and when the view is destroyed.
 */
package id.belderia.driverapp.ui.main

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonParser
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.DriverStatsData
import id.belderia.driverapp.data.network.LeaderboardData
import id.belderia.driverapp.data.network.RealOrder
import id.belderia.driverapp.data.network.RealUser
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.location.LocationHelper
import id.belderia.driverapp.location.LocationRepository
import id.belderia.driverapp.location.LocationService
import id.belderia.driverapp.ui.booking.BookingActivity
import id.belderia.driverapp.ui.helper.MapHelper
import id.belderia.driverapp.ui.helper.PassengerPinDialog
import id.belderia.driverapp.ui.helper.PermissionHelper
import id.belderia.driverapp.ui.helper.UIHelper
import id.belderia.driverapp.ui.history.TripHistoryActivity
import id.belderia.driverapp.ui.leaderboard.LeaderboardActivity
import id.belderia.driverapp.ui.live.DriverLiveActivity
import id.belderia.driverapp.ui.live.DriverLiveService
import id.belderia.driverapp.ui.nextorder.NextOrderActivity
import id.belderia.driverapp.ui.rating.RatingActivity
import id.belderia.driverapp.ui.wizard.DailyPreferenceWizardActivity
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import retrofit2.Response

/**
 * The map arrives asynchronously through onMapReady after getMapAsync in onCreateView, so
 * googleMap is uninitialised until then and map-dependent methods check isInitialized first.
 */
@Suppress("DEPRECATION")
class HomeFragment : Fragment(), OnMapReadyCallback {

    /**
     * Reading this before onMapReady throws, which is why callers guard with
     * ::googleMap.isInitialized.
     */
    private lateinit var googleMap: GoogleMap
    /**
     * Created once by updateDriverMarker and afterwards only animated; onMapReady sets it back to
     * null after clearing the map.
     */
    private var driverMarker: Marker? = null
    /**
     * Only one route line exists at a time, because drawRouteOnMap removes the previous polyline
     * before adding a new one.
     */
    private var activePolyline: Polyline? = null
    /**
     * Holds the last drawn route, including any joined origin and destination points; resetLiveUi
     * empties it.
     */
    private var currentRoutePoints: List<LatLng> = emptyList()
    /**
     * "driving" selects the car icon and any other value the motorcycle icon; it is read only when
     * the marker is first created, so a later change does not alter an existing marker.
     */
    var selectedVehicle: String = "driving"

    private lateinit var tvEarnings: TextView
    private lateinit var fabMyLocation: FloatingActionButton

    // Panel "Order berlangsung" (overlay) + UI reset perjalanan
    private lateinit var livePanel: View
    private lateinit var tvLiveTitle: TextView
    private lateinit var tvLiveSub: TextView
    private lateinit var btnLivePrimary: MaterialButton
    private lateinit var btnLiveCancel: MaterialButton
    /**
     * When true, each GPS fix also drives heading, camera and arrival checks;
     * checkRestoreActiveDrive skips while it is true, and chooseCancelLiveReason does nothing
     * while it is false.
     */
    internal var liveActive = false

    /**
     * Written through setLivePhase and read by onLivePrimaryAction and checkLiveArrival.
     */
    private var livePhase = 0            // 0 idle, 1 menuju jemput, 2 tiba (tunggu lanjut), 3 mengantar
    /**
     * Shared by both arrival steps: in phase 1 it stops duplicate arrival requests, and in phase 3
     * it makes the destination toast show once; startLiveOngoing clears it between the two.
     */
    private var liveArrivedOnce = false
    private var liveOrder: RealOrder? = null
    private var livePassenger: RealUser? = null
    /**
     * Set after checkRestoreActiveDrive finds an active trip; with livePhase 0 it makes the
     * primary button open DriverLiveActivity instead of acting on a phase.
     */
    private var restoreAvailable = false
    private var restorePhase = 0

    /**
     * Milliseconds of the last navigation camera move, used to throttle moves; 0 lets the first
     * fix after a reset move the camera at once.
     */
    private var lastCameraMove = 0L
    // Posisi GPS terakhir & bearing gerak, dipakai kamera navigasi.
    private var lastKnownLatLng: LatLng? = null
    /**
     * Degrees from bearingBetween, within -180..180; navBearing treats 0 as "no bearing yet".
     */
    private var lastMarkerBearing = 0f
    // Kamera mengikuti driver saat mode navigasi aktif.
    private var navFollowing = false

    // --- KOORDINAT DEFAULT (titik jemput & titik antar) ---
    private val PICKUP_LATLNG = LatLng(-6.891778, 107.796333)
    /**
     * Both fixed points get markers in onMapReady; PICKUP_LATLNG is also the initial camera target
     * and the FAB's fallback before the first fix.
     */
    private val DEST_LATLNG = LatLng(-6.882639, 107.790833)

    internal val driverApi = RetrofitClient.driverApiService

    // Izin lokasi lewat PermissionHelper.
    private lateinit var permissionHelper: PermissionHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered against the host activity; the callback starts LocationService only when fine
        // location is granted, while a denial or any other permission does nothing here.
        permissionHelper = PermissionHelper.register(requireActivity() as AppCompatActivity) { permission, granted ->
            if (granted && permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                LocationService.start(requireContext())
            }
        }
    }

    /**
     * Views are bound before setupFabMenu and initLiveOrderUi attach listeners to them; loadStats
     * also runs in onResume, so both calls can fire on the first display.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        tvEarnings = view.findViewById(R.id.tv_earnings)
        fabMyLocation = view.findViewById(R.id.fab_my_location)

        setupStats(view)
        setupFabMenu()
        initLiveOrderUi(view)

        // Reusing an existing map fragment keeps a second one from being stacked into R.id.map
        // when the view is recreated.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
            ?: SupportMapFragment.newInstance().also {
                childFragmentManager.beginTransaction().replace(R.id.map, it).commit()
            }
        mapFragment.getMapAsync(this)

        loadStats()
        requestLocation()
        observeLocation()

        return view
    }

    private fun requestLocation() {
        permissionHelper.request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            "Aplikasi membutuhkan akses lokasi akurat untuk menjalankan pesanan."
        )
    }

    private fun observeLocation() {
        // Launched on the view lifecycle, so collection stops with the view; collectLatest cancels
        // the block for an older fix when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            LocationRepository.currentLocation.collectLatest { location ->
                val pos = location?.let { LatLng(it.latitude, it.longitude) } ?: return@collectLatest
                updateDriverMarker(pos)
                if (liveActive) {
                    updateLiveHeading(pos)
                    followLiveCamera(pos)
                    checkLiveArrival(pos)
                }
            }
        }
    }

    /**
     * The first call after the map is ready creates the marker, and later calls only animate it;
     * fixes that arrive before onMapReady are dropped, and the next fix creates it.
     */
    fun updateDriverMarker(position: LatLng) {
        if (!::googleMap.isInitialized) return

        driverMarker?.let {
            MapHelper.animateMarker(it, position)
            return
        }

        // Context is null once the fragment is detached, and then no marker is created.
        val context = context ?: return
        val iconRes = if (selectedVehicle == "driving") R.drawable.ic_car else R.drawable.ic_motorcycle
        val icon = MapHelper.bitmapDescriptorFromVector(context, iconRes)

        // Centre anchor and flat(true) keep the icon centred on the fix and lying flat on the map
        // as the camera rotates or tilts.
        driverMarker = googleMap.addMarker(
            MarkerOptions()
                .position(position)
                .icon(icon)
                .title("Saya (Driver)")
                .anchor(0.5f, 0.5f)
                .flat(true)
        )
    }

    /**
     * Requires googleMap to be initialised; drawLiveRoute checks this before calling.
     */
    private fun drawRouteOnMap(points: List<LatLng>) {
        activePolyline?.remove()
        activePolyline = googleMap.addPolyline(
            PolylineOptions()
                .addAll(points)
                .width(14f)
                .color(Color.parseColor("#1E51A4"))
                .geodesic(true)
                .startCap(RoundCap())
                .endCap(RoundCap())
                .jointType(com.google.android.gms.maps.model.JointType.ROUND)
        )
    }

    /**
     * Each card holds the same tv_stat_label and tv_stat_value ids, so one lookup pattern serves
     * every card; the values set here are placeholders until loadStats fills them.
     */
    private fun setupStats(view: View) {
        val statMyTrip = view.findViewById<View>(R.id.stat_my_trip)
        statMyTrip.findViewById<TextView>(R.id.tv_stat_label).text = "My Trip"
        statMyTrip.findViewById<TextView>(R.id.tv_stat_value).text = "0"
        statMyTrip.setOnClickListener {
            startActivity(Intent(requireContext(), TripHistoryActivity::class.java))
        }

        val statRating = view.findViewById<View>(R.id.stat_rating)
        statRating.findViewById<TextView>(R.id.tv_stat_label).text = "Rating"
        statRating.findViewById<TextView>(R.id.tv_stat_value).text = "-"
        statRating.setOnClickListener {
            startActivity(Intent(requireContext(), RatingActivity::class.java))
        }

        val statNextOrder = view.findViewById<View>(R.id.stat_next_order)
        statNextOrder.findViewById<TextView>(R.id.tv_stat_label).text = "Next Order"
        statNextOrder.findViewById<TextView>(R.id.tv_stat_value).text = "0"
        statNextOrder.setOnClickListener {
            startActivity(Intent(requireContext(), NextOrderActivity::class.java))
        }

        val statBooking = view.findViewById<View>(R.id.stat_booking)
        statBooking.findViewById<TextView>(R.id.tv_stat_label).text = "Booking"
        statBooking.findViewById<TextView>(R.id.tv_stat_value).text = "0"
        statBooking.setOnClickListener {
            startActivity(Intent(requireContext(), BookingActivity::class.java))
        }

        val statLeaderboard = view.findViewById<View>(R.id.stat_leaderboard)
        statLeaderboard.findViewById<TextView>(R.id.tv_stat_label).text = "Leader-board"
        statLeaderboard.findViewById<TextView>(R.id.tv_stat_value).text = "-"
        statLeaderboard.setOnClickListener {
            startActivity(Intent(requireContext(), LeaderboardActivity::class.java))
        }
    }

    // Wizard preferensi harian dibuka bila stats mengirim need_reconfig_driver.
    // loadStats dipanggil di onResume, jadi pengecekan terjadi tiap driver balik ke home.
    private var wizardOpen = false
    private var wizardClosedAt = 0L   // cooldown sebelum wizard boleh dibuka lagi

    /**
     * Registered as a field initializer so it exists before the fragment starts; on any result,
     * confirmed or cancelled, it starts the cooldown and reloads stats, which checks
     * need_reconfig_driver again.
     */
    private val wizardLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        wizardOpen = false
        wizardClosedAt = System.currentTimeMillis()
        loadStats()
    }

    private fun loadStats() {
        // isAdded guards requireContext; without a logged-in session no request is made and the
        // cards keep their placeholders.
        if (!isAdded) return
        if (!DriverSession.isLoggedIn(requireContext())) return
        viewLifecycleOwner.lifecycleScope.launch {
            // Stats are required and leaderboard is optional. A failed or empty stats call yields
            // null and leaves every card untouched. A missing leaderboard only makes the rank
            // show "-".
            val result = withContext<Pair<DriverStatsData, LeaderboardData?>?>(Dispatchers.IO) {
                loadHomeStatsResult()
            } ?: return@launch
            // Checked again after the IO call, since the fragment can be detached while the
            // request is running.
            if (!isAdded) return@launch
            val (data, leaderboard) = result
            setStatValue(R.id.stat_my_trip, data.trips_today.toString())
            // rating_count 0 shows "-" whatever rating_avg holds; an average of 4.567 with count
            // 12 shows "4.6", and Locale.US keeps the decimal point a dot.
            val avg = if (data.rating_count > 0) "%.1f".format(Locale.US, data.rating_avg) else "-"
            setStatValue(R.id.stat_rating, avg)
            setStatValue(R.id.stat_next_order, data.next_orders_today.toString())
            setStatValue(R.id.stat_booking, data.bookings_pending.toString())
            // A leaderboard entry with rank 3 shows "#3"; a missing leaderboard or a missing "me"
            // entry shows "-".
            setStatValue(R.id.stat_leaderboard, leaderboard?.me?.let { "#${it.rank}" } ?: "-")

            tvEarnings.text = formatRupiah(data.earnings_today)
            maybeShowDailyWizard(data)
        }
    }

    /**
     * Guards against stacking: wizardOpen stays true until the launcher result clears it, so
     * repeated loadStats calls do not launch a second wizard.
     */
    private fun maybeShowDailyWizard(stats: DriverStatsData) {
        // Setelah wizard ditutup, tunggu WIZARD_RETRY_DELAY_MS sebelum boleh dibuka lagi.
        if (!isAdded || wizardOpen || !stats.need_reconfig_driver) return
        // wizardClosedAt starts at 0, so the first check passes; if the wizard closed at T, stats
        // at T+30 s are skipped and stats at T+61 s open it again.
        if (System.currentTimeMillis() - wizardClosedAt < WIZARD_RETRY_DELAY_MS) return
        wizardOpen = true
        wizardLauncher.launch(Intent(requireContext(), DailyPreferenceWizardActivity::class.java))
    }

    /**
     * The Indonesian locale groups thousands with dots, so 125000 becomes "Rp125.000".
     */
    private fun formatRupiah(value: Long): String =
        "Rp" + NumberFormat.getNumberInstance(Locale("id", "ID")).format(value)

    private fun setStatValue(cardId: Int, value: String) {
        // Every step is null-safe, so a call after the view is gone, or for a missing card,
        // changes nothing.
        view?.findViewById<View>(cardId)?.findViewById<TextView>(R.id.tv_stat_value)?.text = value
    }

    private fun setupFabMenu() {
        fabMyLocation.setOnClickListener {
            // Taps before onMapReady are ignored.
            if (!::googleMap.isInitialized) return@setOnClickListener
            // Centres on the driver's last fix at zoom 15, or on PICKUP_LATLNG before the first fix.
            val here = LocationRepository.currentLocation.value?.let { LatLng(it.latitude, it.longitude) }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(here ?: PICKUP_LATLNG, 15f))
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isAdded) return

        // Stats selalu dimuat; order aktif hanya dicek bila layanan driver jalan/diminta.
        loadStats()
        // Active-order lookup happens only when the live driver service is running or was
        // requested; otherwise only stats are refreshed.
        val wasRequested = DriverLiveService.isRunning || DriverLiveService.wasRequested(requireContext())
        if (!wasRequested) return
        checkRestoreActiveDrive()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The PIN dialog is dismissed so it cannot outlive the view, and resetLiveUi also turns off
     * driving mode in LocationService when leaving the screen.
     */
    override fun onDestroyView() {
        activePinDialog?.dismiss()
        activePinDialog = null
        resetLiveUi()
        super.onDestroyView()
    }

    // --- "ORDER BERLANGSUNG" (OVERLAY) ---

    private fun initLiveOrderUi(view: View) {
        // The panel starts hidden; setLivePhase and checkRestoreActiveDrive are what show it.
        livePanel = view.findViewById(R.id.live_panel)
        tvLiveTitle = view.findViewById(R.id.tv_live_title)
        tvLiveSub = view.findViewById(R.id.tv_live_sub)
        btnLivePrimary = view.findViewById(R.id.btn_live_primary)
        btnLiveCancel = view.findViewById(R.id.btn_live_cancel)

        btnLivePrimary.setOnClickListener { onLivePrimaryAction() }
        btnLiveCancel.setOnClickListener { chooseCancelLiveReason() }

        livePanel.visibility = View.GONE
    }

    // Kalau ada order aktif (ada driver service), tampilkan tombol Restore (jangan auto-open Activity)
    private fun checkRestoreActiveDrive() {
        // Skips when a live trip is already shown or the fragment is detached; the service
        // condition is repeated so direct callers get the same gate.
        if (liveActive || !isAdded) return
        // Kalau nyawa driver (service) sedang jalan, selalu cek order aktif.
        val svcRunning = DriverLiveService.isRunning
        if (!svcRunning && !DriverLiveService.wasRequested(requireContext())) return

        // Any exception from the lookup, a null trip or a trip without an order leaves the panel
        // unchanged.
        lifecycleScope.launch {
            val trip = withContext(Dispatchers.IO) {
                try {
                    restoreActiveTrip()
                } catch (_: Exception) { null }
            } ?: return@launch
            // The state can change during the request, so liveActive and isAdded are checked again
            // before the panel is taken over.
            if (liveActive || !isAdded) return@launch
            val order = trip.order ?: return@launch
            liveOrder = order
            livePassenger = trip.passenger
            // "DRIVER_ARRIVED" maps to 2 and "ONGOING" to 3; any other status, including an
            // unknown one, maps to 1.
            restorePhase = when (order.status) {
                "DRIVER_ARRIVED" -> 2
                "ONGOING" -> 3
                else -> 1
            }
            restoreAvailable = true

            // The restore data is kept even when the panel views are not bound yet; only the
            // display is skipped.
            if (!::livePanel.isInitialized) return@launch
            livePanel.visibility = View.VISIBLE
            tvLiveTitle.text = "Perjalanan aktif"
            tvLiveSub.text = liveSummary()
            btnLivePrimary.text = "Buka Perjalanan"
        }
    }

    /**
     * Clears the restore offer and hides the panel before opening DriverLiveActivity, so returning
     * here does not show the same button until checkRestoreActiveDrive finds the trip again.
     */
    private fun restoreActiveDrive() {
        restoreAvailable = false
        if (::livePanel.isInitialized) livePanel.visibility = View.GONE
        if (!isAdded) return
        startActivity(Intent(requireContext(), DriverLiveActivity::class.java))
    }

    // Simpan arah gerak (bearing) dari dua titik GPS terakhir; marker sendiri tetap tanpa rotasi.
    fun updateLiveHeading(pos: LatLng) {
        val prev = lastKnownLatLng
        lastKnownLatLng = pos
        // The first fix after a reset has no previous point, so the stored bearing keeps its
        // earlier value until a second fix arrives.
        if (prev != null) lastMarkerBearing = bearingBetween(prev, pos)
        driverMarker?.rotation = 0f
    }

    /**
     * Initial great-circle bearing from a to b in degrees, -180..180 with 0 at north; a point due
     * north gives y 0 and positive x, so 0°, and a point due east on the equator gives 90°.
     */
    private fun bearingBetween(a: LatLng, b: LatLng): Float {
        val lat1 = Math.toRadians(a.latitude)
        val lat2 = Math.toRadians(b.latitude)
        val dLng = Math.toRadians(b.longitude - a.longitude)
        val y = sin(dLng) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
        return Math.toDegrees(atan2(y, x)).toFloat()
    }

    // Mode navigasi: kamera mengikuti driver dengan tilt 60° + zoom 18, diputar searah bearing gerak.
    fun followLiveCamera(pos: LatLng) = applyNavCamera(pos)

    private fun navBearing(): Float {
        // Because 0 means "unknown", a driver heading exactly north falls back to the map's
        // current bearing, or to 0 before the map exists.
        if (lastMarkerBearing != 0f) return lastMarkerBearing
        return if (::googleMap.isInitialized) googleMap.cameraPosition.bearing else 0f
    }

    // Kamera digerakkan paling sering sekali per 1200 ms, animasi 600 ms.
    private fun applyNavCamera(pos: LatLng) {
        // Works only while navFollowing is set, which startLiveOngoing turns on and arrival or
        // reset turns off.
        if (!navFollowing || !::googleMap.isInitialized) return
        val now = System.currentTimeMillis()
        // With fixes at 0, 800 and 1500 ms, the camera moves at 0 and 1500 only; the 600 ms
        // animation always ends before the next move may start.
        if (now - lastCameraMove < 1200) return
        lastCameraMove = now
        val camera = CameraPosition.Builder()
            .target(pos)
            .zoom(18.0f)
            .bearing(navBearing())
            .tilt(60f)
            .build()

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera), 600, null)
    }

    // Tampilkan seluruh rute di layar.
    private fun fitRouteToScreen(points: List<LatLng>) {
        // Fewer than two points cannot form useful bounds, so nothing happens; the padding is 140
        // px around the route.
        if (!::googleMap.isInitialized || points.size < 2) return
        val b = LatLngBounds.builder()
        points.forEach { b.include(it) }
        liveCurrentPos()?.let { b.include(it) } // titik driver juga masuk layar
        try {
            // newLatLngBounds throws if the map has not been laid out yet; the exception is caught
            // and the camera stays where it is.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 140), 900, null)
        } catch (_: Exception) { }
    }

    // Setelah tiba di titik jemput: kamera datar (tanpa tilt/bearing) di posisi driver,
    // atau di titik jemput bila posisi GPS belum ada.
    private fun showArrivalOverview() {
        if (!::googleMap.isInitialized) return
        // The GPS position is used first, then the order's pickup point; with neither, the camera
        // does not move.
        val target = liveCurrentPos()
            ?: liveOrder?.pickup?.let { LatLng(it.lat, it.lng) }
            ?: return
        val cam = CameraPosition.Builder()
            .target(target)
            .zoom(16.5f)
            .bearing(0f)
            .tilt(0f)
            .build()
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cam), 700, null)
    }

    private fun liveCurrentPos(): LatLng? =
        LocationRepository.currentLocation.value?.let { LatLng(it.latitude, it.longitude) }

    /**
     * An exception yields 0 m, which drawLiveRoute treats as close enough, so no endpoint is
     * joined.
     */
    private fun distMeters(a: LatLng, b: LatLng): Float {
        return try {
            LocationHelper.calculateDistance(a.latitude, a.longitude, b.latitude, b.longitude)
        } catch (_: Exception) {
            0f
        }
    }

    /**
     * Without an order the text is empty; null pickup_text or dropoff_text lines are left out, so
     * an order with only a pickup text gives two lines: "Penumpang: <name>" and the pickup text.
     */
    private fun liveSummary(): String {
        val order = liveOrder ?: return ""
        val name = livePassenger?.name ?: "Penumpang"
        return listOfNotNull(
            "Penumpang: $name",
            order.pickup_text,
            order.dropoff_text?.let { "Tujuan: $it" }
        ).joinToString("\n")
    }

    // Ambil rute dari API, lalu sambungkan ujungnya ke titik asal/tujuan bila berjarak > 25 m.
    private fun drawLiveRoute(origin: LatLng, dest: LatLng, fit: Boolean = true) {
        // If the first path point is 40 m from origin, origin is prepended; if the last point is
        // 10 m from dest, dest is not appended. An empty path draws a straight two-point line.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) {
                    fetchLiveRoute(this@HomeFragment, origin, dest)
                }
                // A null anywhere in the response chain gives an empty path, which falls back to
                // the straight line.
                val poly = resp.body()?.data?.routes?.firstOrNull()?.path.orEmpty().map { it.toLatLng() }
                if (!::googleMap.isInitialized) return@launch

                val full = mutableListOf<LatLng>()
                if (poly.isNotEmpty()) {
                    if (distMeters(origin, poly.first()) > 25f) full.add(origin)
                    full.addAll(poly)
                    if (distMeters(poly.last(), dest) > 25f) full.add(dest)
                } else {
                    full.addAll(listOf(origin, dest))
                }
                if (full.size >= 2) {
                    currentRoutePoints = full
                    drawRouteOnMap(full)
                    // The camera is fitted only to a real path of two or more points, and only
                    // while a live trip is shown; straight-line fallbacks never refit the camera.
                    if (fit && liveActive && poly.size >= 2) fitRouteToScreen(poly)
                }
            } catch (_: Exception) { }
        }
    }

    // Pantau jarak ke titik jemput/tujuan dari lokasi GPS
    fun checkLiveArrival(position: LatLng) {
        // Both checks use a 70 m radius; phases 0 and 2 ignore fixes.
        when (livePhase) {
            1 -> {
                val pickup = liveOrder?.pickup ?: return
                if (LocationHelper.calculateDistance(position.latitude, position.longitude, pickup.lat, pickup.lng) < 70f) {
                    arrivedAtPickup()
                }
            }
            3 -> {
                val dest = liveOrder?.dropoff ?: return
                // The toast appears once per trip; later fixes inside the radius are ignored until
                // liveArrivedOnce is cleared.
                if (LocationHelper.calculateDistance(position.latitude, position.longitude, dest.lat, dest.lng) < 70f && !liveArrivedOnce) {
                    liveArrivedOnce = true
                    if (isAdded) Toast.makeText(requireContext(), "Anda tiba di tujuan.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun arrivedAtPickup() {
        // The flag is set before the request, so repeated GPS fixes during the call do not send
        // arriveAtPickup again. A failed call clears it, so GPS or the button can try again.
        if (liveArrivedOnce) return
        liveArrivedOnce = true
        // With no order, an empty id is sent.
        val orderId = liveOrder?.id.orEmpty()

        lifecycleScope.launch {
            val ok: Boolean = withContext(Dispatchers.IO) {
                try {
                    arriveAtPickup(orderId)
                } catch (_: Exception) { false }
            }
            // On success the panel moves to phase 2 and following stops, so the flat arrival view
            // is not overridden by the next GPS fix.
            if (!isAdded) return@launch
            if (ok) {
                setLivePhase(2)
                navFollowing = false
                showArrivalOverview()
                Toast.makeText(requireContext(), "Anda sudah tiba di titik jemput.", Toast.LENGTH_SHORT).show()
            } else {
                liveArrivedOnce = false
                Toast.makeText(requireContext(), "Gagal memperbarui status kedatangan.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onLivePrimaryAction() {
        // In phase 0 without a restore offer the button does nothing.
        if (livePhase == 0 && restoreAvailable) {
            restoreActiveDrive()
            return
        }

        when (livePhase) {
            1 -> arrivedAtPickup()
            2 -> askContinueLive()
            3 -> completeLiveOrder()
        }
    }

    // PIN dari penumpang untuk memulai perjalanan; error ditampilkan di dialog kalau salah.
    private var activePinDialog: PassengerPinDialog? = null

    private fun askContinueLive() {
        if (!isAdded) return
        // Dismissing the previous dialog keeps at most one PIN dialog open.
        activePinDialog?.dismiss()
        activePinDialog = UIHelper.showPassengerPinDialog(
            requireContext(),
            { code, dialog ->
                lifecycleScope.launch { startLiveOngoing(code, dialog) }
            },
            {
                // Batal dari dialog PIN → pilih alasan pembatalan
                activePinDialog = null
                chooseCancelLiveReason()
            }
        )
    }

    /**
     * Suspends on the IO call; the dialog launches it in the fragment scope with the entered code.
     */
    suspend fun startLiveOngoing(code: String, dialog: PassengerPinDialog? = null) {
        val orderId = liveOrder?.id.orEmpty()
        dialog?.showLoading(true)
        // null means the trip started. An empty string means an empty error body, and an exception
        // gives its message. Anything else is the raw error body.
        val error: String? = withContext(Dispatchers.IO) {
            startLiveErrorRaw(orderId, code)
        }
        if (!isAdded) return

        if (error != null) {
            val (errCode, message) = parseStartError(error)
            // A wrong PIN keeps the dialog open with the server's message so the driver can retry;
            // any other error closes it and shows a toast, with a fixed fallback text when the
            // message is null.
            if (dialog != null && errCode == "INVALID_START_CODE") {
                dialog.showError(message)
            } else {
                dialog?.dismiss()
                activePinDialog = null
                Toast.makeText(requireContext(), message ?: "Gagal memulai perjalanan.", Toast.LENGTH_SHORT).show()
            }
            return
        }

        dialog?.dismiss()
        activePinDialog = null
        // The pickup arrival set the flag; the destination notice needs it clear.
        liveArrivedOnce = false
        // Phase 3 and navFollowing turn on before the route request, so camera following starts
        // even if the route fails.
        setLivePhase(3)
        navFollowing = true
        liveOrder?.let { order ->
            val pickup = order.pickup ?: return
            val dropoff = order.dropoff ?: return
            drawLiveRoute(LatLng(pickup.lat, pickup.lng), LatLng(dropoff.lat, dropoff.lng), fit = false)
        }
    }

    // {"error":"...","message":"..."} → (error, message)
    private fun parseStartError(raw: String): Pair<String?, String?> {
        // {"error":"INVALID_START_CODE","message":"PIN salah"} gives that pair; blank text, text
        // that is not a JSON object and parse failures give (null, null), and JSON null fields
        // become null.
        if (raw.isBlank()) return null to null
        return try {
            val root = JsonParser.parseString(raw).asJsonObject
            root.get("error")?.takeUnless { it.isJsonNull }?.asString to
                    root.get("message")?.takeUnless { it.isJsonNull }?.asString
        } catch (_: Exception) {
            null to null
        }
    }

    private fun completeLiveOrder() {
        val orderId = liveOrder?.id.orEmpty()
        lifecycleScope.launch {
            // completed is null on an exception or a null result, and then the trip stays in phase
            // 3 for another attempt.
            val completed = withContext(Dispatchers.IO) {
                try {
                    completeOrder(orderId)
                } catch (_: Exception) { null }
            }
            if (!isAdded) return@launch
            if (completed == null) {
                Toast.makeText(requireContext(), "Gagal menyelesaikan perjalanan.", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val fare = completed.fare
            // Passenger name and photo are read before resetLiveUi, because the reset sets
            // livePassenger to null.
            val passengerName = livePassenger?.name ?: "Penumpang"
            val passengerPhoto = livePassenger?.photo_url
            // The overlay is cleared before the summary dialog, so the trip ends on screen even if
            // no rating is given.
            resetLiveUi()
            UIHelper.showCompletedTripDialog(
                requireContext(),
                fare?.net_text ?: completed.amount_text ?: "Rp0",
                completed.distance_text ?: "-",
                fare?.gross_text ?: completed.amount_text ?: "-",
                fare?.app_fee_text ?: "-",
                fare?.coaching_fee_text ?: "-",
                fare?.other_fee_text ?: "-",
                fare?.app_fee_label,
                fare?.coaching_fee_label,
                fare?.other_fee_label,
                passengerName,
                passengerPhoto
            ) { rating ->
                lifecycleScope.launch {
                    try {
                        // A failed rating submission is ignored and shows no message.
                        submitRatingOnIo(orderId, rating)
                    } catch (_: Exception) { }
                }
            }
        }
    }

    // Cancel order aktif via UI overlay — minta alasan dulu
    private fun chooseCancelLiveReason() {
        if (!liveActive) return
        val reasons = arrayOf(
            "Penumpang tidak ada",
            "Penumpang membatalkan",
            "Kendala di lokasi jemput",
            "Lainnya"
        )
        // Picking an item sends its text as the cancel reason; "Tutup" closes the dialog without
        // cancelling.
        AlertDialog.Builder(requireContext())
            .setTitle("Alasan membatalkan")
            .setItems(reasons) { _, which -> doCancelLive(reasons[which]) }
            .setNegativeButton("Tutup", null)
            .show()
    }

    private fun doCancelLive(reason: String) {
        val orderId = liveOrder?.id.orEmpty()
        lifecycleScope.launch {
            // The toast and reset follow only when the server accepted the cancel.
            val ok = withContext(Dispatchers.IO) {
                try {
                    (cancelLiveOrder(orderId, reason) as? Response<*>)?.isSuccessful == true
                } catch (_: Exception) { false }
            }
            if (!ok) {
                if (isAdded) Toast.makeText(requireContext(), "Gagal membatalkan. Coba lagi.", Toast.LENGTH_SHORT).show()
                return@launch
            }
            if (isAdded) Toast.makeText(requireContext(), "Pesanan dibatalkan.", Toast.LENGTH_SHORT).show()
            // On failure the trip state stays unchanged so the driver can try again.
            resetLiveUi()
        }
    }

    /**
     * Runs after completion, after an accepted cancel and in onDestroyView; lastMarkerBearing is
     * not reset here.
     */
    private fun resetLiveUi() {
        liveActive = false
        livePhase = 0
        liveArrivedOnce = false
        liveOrder = null
        livePassenger = null
        restoreAvailable = false
        restorePhase = 0
        navFollowing = false
        lastCameraMove = 0
        lastKnownLatLng = null

        // Matikan mode mengemudi di LocationService
        LocationService.setDriving(false)

        activePolyline?.remove()
        activePolyline = null
        currentRoutePoints = emptyList()

        if (::livePanel.isInitialized) livePanel.visibility = View.GONE
        view?.let {
            // The earnings card and FAB are shown again.
            it.findViewById<View>(R.id.card_earnings)?.visibility = View.VISIBLE
            fabMyLocation.visibility = View.VISIBLE
        }
    }

    /**
     * livePhase is stored even when the panel is not bound; for values other than 1 to 3 the panel
     * is made visible and its texts stay unchanged.
     */
    private fun setLivePhase(p: Int) {
        livePhase = p
        if (!::livePanel.isInitialized) return
        livePanel.visibility = View.VISIBLE
        when (p) {
            1 -> {
                tvLiveTitle.text = "Menuju titik jemput"
                tvLiveSub.text = liveSummary()
                btnLivePrimary.text = "Saya Sudah Tiba"
            }
            2 -> {
                tvLiveTitle.text = "Anda sudah tiba di titik jemput"
                tvLiveSub.text = "Geser/tekan untuk melanjutkan ke perjalanan."
                btnLivePrimary.text = "Lanjut Perjalanan"
            }
            3 -> {
                tvLiveTitle.text = "Mengantar penumpang"
                tvLiveSub.text = liveSummary()
                btnLivePrimary.text = "Selesaikan"
            }
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // The first camera placement is an instant move rather than an animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PICKUP_LATLNG, 15f))
        // clear() removes every marker and polyline, so it runs before the fixed pickup and
        // drop-off markers are added. The driver marker is only created after this point, since
        // updateDriverMarker waits for the map; one kept from an earlier view's map is dropped.
        googleMap.clear()
        driverMarker = null
        googleMap.addMarker(MarkerOptions().position(PICKUP_LATLNG).title("Titik Jemput"))
        googleMap.addMarker(MarkerOptions().position(DEST_LATLNG).title("Titik Antar"))
        // The map toolbar and built-in location button are off, and fabMyLocation does the
        // centring instead.
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
    }

    private companion object {
        /**
         * Minimum gap between closing the wizard and opening it again, in milliseconds (60 s).
         */
        const val WIZARD_RETRY_DELAY_MS = 60_000L
    }
}
