/*
 * Runs the driver's live screen: an online switch, offer dialogs, and a trip flow that moves
 * through Phase values from standby to pickup, arrival and ride, with a map showing the vehicle
 * marker, route and pickup and dropoff pins. Going online waits for a location fix, then starts
 * DriverLiveService and LocationService. Offers reach the screen through
 * DriverLiveService.offerHandler or the static pumpOfferToActivity, and pollInbox turns one inbox
 * item into a dialog whose accept or reject calls the backend. setPhase maps each phase to the
 * views, camera follow mode, driving mode and chat watching, and most backend results (resume,
 * transitions, the 12 s sync, recovery) end in setPhase or resetAfterTrip. Trip state lives in
 * activeOrderId, activeOrder and passenger, guarded by showingOffer and actionBusy, while service
 * hooks are attached in onResume and removed in onPause and onDestroy.
 */
package id.belderia.driverapp.ui.live

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject

import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.RealOrder
import id.belderia.driverapp.data.network.RealUser
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.location.LocationRepository
import id.belderia.driverapp.location.LocationService
import id.belderia.driverapp.notification.DriverOfferActionReceiver
import id.belderia.driverapp.ui.chat.ChatActivity
import id.belderia.driverapp.ui.chat.ChatCenter
import id.belderia.driverapp.ui.helper.MapHelper
import id.belderia.driverapp.ui.helper.PassengerPinDialog
import id.belderia.driverapp.ui.helper.PermissionHelper
import id.belderia.driverapp.ui.helper.UIHelper
import id.belderia.driverapp.ui.helper.dismissSafely
import id.belderia.driverapp.ui.login.LoginActivity
import id.belderia.driverapp.ui.nextorder.NextOrderActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Implements OnMapReadyCallback so the map fragment hands its GoogleMap to onMapReady; until then
 * map is null and map work is skipped.
 */
class DriverLiveActivity : AppCompatActivity(), OnMapReadyCallback {

    private var map: GoogleMap? = null
    /**
     * Created in onCreate; its callback starts LocationService only when fine location is granted,
     * and a denial is not handled here.
     */
    private lateinit var permissionHelper: PermissionHelper

    // ── Views ──
    private lateinit var tvDriverName: TextView
    private lateinit var ivChat: ImageView
    /**
     * A TextView used as the unread badge: hidden at zero, shown with no text for one, a number up
     * to 99, then "99+".
     */
    private lateinit var ivChatBadge: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvStandbyStatus: TextView
    private lateinit var switchOnline: MaterialSwitch
    private lateinit var stateStandby: LinearLayout
    private lateinit var stateTrip: LinearLayout
    private lateinit var tvTripTitle: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvTripInfo: TextView
    private lateinit var ivPassenger: ShapeableImageView
    private lateinit var tvPassengerName: TextView
    private lateinit var tvPassengerRating: TextView
    private lateinit var tvPickupAddr: TextView
    private lateinit var tvPickupDist: TextView
    private lateinit var tvDropAddr: TextView
    private lateinit var tvDropDist: TextView
    private lateinit var btnAction: MaterialButton
    private lateinit var btnCancelTrip: MaterialButton
    private lateinit var sliderArea: android.widget.FrameLayout
    private lateinit var tvSliderLabel: TextView
    private lateinit var sbConfirm: SeekBar
    /**
     * Set once the slider passes the threshold, so the completion fires a single time; cleared by
     * the posted reset and again when arrive or complete fails.
     */
    private var sliderBusy = false
    private lateinit var btnNextOrder: MaterialButton
    private lateinit var progress: ProgressBar

    // ── State ──
    private var online = false
    /**
     * Raised around programmatic isChecked changes in applySwitchState so the switch listener does
     * not treat them as the driver toggling online.
     */
    private var suppressSwitch = false
    // True bila Activity sedang di foreground.
    private var appInForeground = true

    /** True bila Activity di foreground dan sedang online. */
    companion object {
        /**
         * Static so code outside the Activity can read it, Volatile so a read from any thread sees
         * the latest write. It is true only while the screen is resumed and online, as computed by
         * refreshForegroundState.
         */
        @Volatile private var onlineForeground = false
        val isOnlineForeground: Boolean get() = onlineForeground

        // Dipanggil dari luar untuk memicu cek tawaran di Activity.
        @Volatile private var offerPump: (() -> Unit)? = null
        /**
         * Runs the stored callback on the main thread: directly when already on it, otherwise
         * posted to a main-looper Handler. Does nothing when no callback is set.
         */
        @JvmStatic fun pumpOfferToActivity() {
            val fn = offerPump ?: return
            if (Looper.myLooper() == Looper.getMainLooper()) fn()
            else Handler(Looper.getMainLooper()).post { fn() }
        }

        // Threshold slider: ≥96% dianggap "selesai geser".
        private const val SLIDE_THRESHOLD = 96
    }
    /**
     * Reacts only to a report that is offline with an error: it drops the screen to IDLE and shows
     * the error. Online reports and error-free stops are ignored.
     */
    private val serviceStateListener: (Boolean, String?) -> Unit = { isOnline, error ->
        // Jangan sentuh UI kalau activity sudah finishing.
        if (!isFinishing && !isDestroyed && error != null && !isOnline) {
            // Posted with runOnUiThread so the view changes happen on the main thread whichever
            // thread the service calls from; setPhase(IDLE) also turns the switch off without
            // re-entering onToggleOnline.
            runOnUiThread {
                online = false
                setPhase(Phase.IDLE)
                UIHelper.toast(this, error)
            }
        }
    }
    /**
     * ChatCenter reports counts per order; a count for any order other than the active one renders
     * as zero. Example: active order A, event for B with 3 unread, so the badge is hidden.
     */
    private val chatBadgeListener = ChatCenter.BadgeListener { orderId, unread ->
        val current = activeOrderId
        renderChatBadge(if (current != null && current == orderId) unread else 0)
    }

    // ── Trip state ──
    private enum class Phase { IDLE, ONLINE, TO_PICKUP, AT_PICKUP, ONGOING }
    /**
     * Assigned only inside setPhase, so the views, follow mode and chat watching change together
     * with it.
     */
    private var phase: Phase = Phase.IDLE
    /**
     * Non-null while a trip is accepted or resumed; it blocks offer checks, shows the chat button,
     * and is the id callTransitionDetailed sends.
     */
    internal var activeOrderId: String? = null
    /**
     * Already set while an offer is only being shown, so an accepted trip renders and routes from
     * the offered order without a new fetch.
     */
    private var activeOrder: RealOrder? = null
    private var passenger: RealUser? = null
    /**
     * Each open dialog is kept so it can be dismissed before a replacement opens and in onDestroy
     * before the window is gone.
     */
    private var activePinDialog: PassengerPinDialog? = null
    private var activeIncomingOrderDialog: Dialog? = null
    private var activeCompletedTripDialog: Dialog? = null
    private var activeCancelDialog: Dialog? = null

    /**
     * True from the moment an inbox item is taken until accept or reject returns; it blocks
     * further polls and pauses the trip sync loop.
     */
    private var showingOffer = false
    /**
     * Collector of LocationRepository updates; non-null means already running, so
     * startLocationObserver does not start a second one.
     */
    private var locationJob: kotlinx.coroutines.Job? = null
    /**
     * The 12 s sync loop; started in onResume and cancelled in onPause and onDestroy.
     */
    private var tripSyncJob: kotlinx.coroutines.Job? = null
    private var pendingOfferOrderId: String? = null

    // Vehicle marker + navigation-style chase cam.
    private var driverMarker: Marker? = null
    /**
     * True in TO_PICKUP and ONGOING: the camera chases the vehicle and the marker stays unrotated
     * because the camera turns instead.
     */
    private var navFollowing = false
    /**
     * Previous fix, used only to derive lastHeading from consecutive positions.
     */
    private var lastKnownPos: LatLng? = null
    /**
     * Bearing in degrees from atan2, between -180 and 180; followLiveCamera treats exactly 0 as no
     * heading yet.
     */
    private var lastHeading = 0f
    /**
     * Wall-clock millis of the last chase animation, for the 1.2 s throttle.
     */
    private var lastCameraMove = 0L
    /**
     * Either "two_wheeler" or "driving"; picks the marker icon and its title.
     */
    internal var vehicleType: String = "driving"
    /**
     * Detail of the last failed transition (HTTP code plus body, or exception message); cleared on
     * success, while the toasts use TransitionResult.message instead.
     */
    internal var lastActionError: String? = null
    /**
     * Set while an arrive, start, complete or cancel request runs, so a second tap or slide is
     * ignored; it also pauses the trip sync loop.
     */
    private var actionBusy = false

    /**
     * Binds views and listeners first, then requests the map, then starts the session or goes to
     * login; an accept from an offer notification is forwarded afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for the whole screen; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_driver_live)
        bindViews()
        permissionHelper = PermissionHelper.register(this) { permission, granted ->
            if (granted && permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                LocationService.start(this)
            }
        }

        // Restores the saved vehicle before any fetch; any value other than "two_wheeler" maps to
        // "driving", and syncRegisteredVehicle later overwrites it from the backend.
        vehicleType = if (DriverSession.vehicle(this) == "two_wheeler") "two_wheeler" else "driving"
        // suppressSwitch keeps programmatic changes from setPhase and applySwitchState from
        // counting as a driver toggle.
        switchOnline.setOnCheckedChangeListener { _, checked ->
            if (!suppressSwitch) onToggleOnline(checked)
        }
        btnNextOrder.setOnClickListener {
            startActivity(Intent(this, NextOrderActivity::class.java))
        }
        // Aksi utama (mulai perjalanan).
        btnAction.setOnClickListener { onPrimaryAction() }
        btnCancelTrip.setOnClickListener { onCancelTrip() }
        // Must run after bindViews, since it uses the lateinit sbConfirm.
        setupSlider()
        (supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment)?.getMapAsync(this)

        // A logged-out driver is sent to login and this Activity finishes.
        if (DriverSession.isLoggedIn(this)) beginSession() else goToLogin()
        // An offer notification's accept opens this screen; the receiver sends the answer.
        if (savedInstanceState == null && intent.getStringExtra("action") == "accept") {
            // Only on a fresh start, so recreating the Activity with the same intent does not
            // broadcast the accept again; the launching intent's extras are passed on unchanged.
            sendBroadcast(Intent(this, DriverOfferActionReceiver::class.java).putExtras(intent))
        }
    }

    /**
     * Looks up every view and wires the back button, chat icon and slider touch filter; it must
     * run before anything touches the lateinit views.
     */
    private fun bindViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvDriverName = findViewById(R.id.tv_driver_name)
        ivChat = findViewById(R.id.iv_chat)
        ivChat.setOnClickListener { openChatWithPassenger() }
        ivChatBadge = findViewById(R.id.iv_chat_badge)
        tvStatus = findViewById(R.id.tv_status)
        tvStandbyStatus = findViewById(R.id.tv_standby_status)
        switchOnline = findViewById(R.id.switch_online)
        btnNextOrder = findViewById(R.id.btn_next_order)
        stateStandby = findViewById(R.id.state_standby)
        stateTrip = findViewById(R.id.state_trip)
        tvTripTitle = findViewById(R.id.tv_trip_title)
        tvPrice = findViewById(R.id.tv_price)
        tvTripInfo = findViewById(R.id.tv_trip_info)
        ivPassenger = findViewById(R.id.iv_passenger)
        tvPassengerName = findViewById(R.id.tv_passenger_name)
        tvPassengerRating = findViewById(R.id.tv_passenger_rating)
        tvPickupAddr = findViewById(R.id.tv_pickup_addr)
        tvPickupDist = findViewById(R.id.tv_pickup_dist)
        tvDropAddr = findViewById(R.id.tv_drop_addr)
        tvDropDist = findViewById(R.id.tv_drop_dist)
        btnAction = findViewById(R.id.btn_action)
        btnCancelTrip = findViewById(R.id.btn_cancel_trip)
        sliderArea = findViewById(R.id.slider_area)
        tvSliderLabel = findViewById(R.id.tv_slider_label)
        sbConfirm = findViewById(R.id.sb_confirm)
        // Cegah drag/tap menembus huruf (hanya tepi kiri: sedikit di balik thumb).
        sbConfirm.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Example: on a 400 px bar the edge zone is x below 60; a press at x = 200 while
                // progress is 0 is consumed by returning true, so the thumb cannot jump to the
                // middle.
                val edgeZone = event.x < v.width * 0.15f   // 15% pertama — area thumb awal
                if (sbConfirm.progress == 0 && !edgeZone) return@setOnTouchListener true
            }
            // Other events, and presses once progress is above 0, go to the SeekBar as usual.
            false
        }
        progress = findViewById(R.id.progress)
    }

    /**
     * Turns the SeekBar into slide-to-confirm: reaching the threshold fires onSliderCompleted
     * once, and letting go short of it snaps back to 0.
     */
    private fun setupSlider() {
        sbConfirm.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(sb: SeekBar?, p: Int, fromUser: Boolean) {
                // Runs on every progress change, programmatic ones included; sliderBusy blocks
                // repeats while the thumb stays past the threshold.
                if (!sliderBusy && p >= SLIDE_THRESHOLD) {
                    sliderBusy = true
                    // Posting defers the reset until after this callback returns; sliderBusy
                    // clears only when the reset has run.
                    Handler(Looper.getMainLooper()).post { sb?.setProgress(0); sliderBusy = false }
                    // The phase action starts at once; its network call finishes later in a
                    // coroutine.
                    onSliderCompleted()
                }
            }
            override fun onStartTrackingTouch(sb: SeekBar?) {}
            override fun onStopTrackingTouch(sb: SeekBar?) {
                // Example: release at 80 snaps back to 0; release at 97 leaves the reset to the
                // already-posted handler.
                if (!sliderBusy && (sb?.progress ?: 0) < SLIDE_THRESHOLD)
                    sb?.progress = 0
            }
        })
    }

    /**
     * The slider means arrival in TO_PICKUP and completion in ONGOING; in any other phase it does
     * nothing, and renderTrip hides it in AT_PICKUP.
     */
    private fun onSliderCompleted() = when (phase) {
        Phase.TO_PICKUP -> confirmArrived()
        Phase.ONGOING   -> completeTrip()
        else            -> Unit
    }

    // ── Lifecycle ──
    override fun onResume() {
        super.onResume()
        appInForeground = true
        // Service hooks are attached only while resumed; onPause removes the same ones so the
        // service does not reach a paused screen through them.
        DriverLiveService.addStateListener(serviceStateListener)
        DriverLiveService.offerHandler = { triggerOfferCheck() }
        DriverLiveService.cancelDecidedHandler = { onCancellationDecided() }
        // Saat Activity dibuka, cek tawaran yang mungkin tertahan saat app tertutup.
        if (online) lifecycleScope.launch { pollInbox() } else DriverLiveService.restoreIfRequested(this)
        // Runs on each resume but returns at once when a trip is already held in memory.
        autoResumeActiveTrip()
        // Safe to call repeatedly; a running sync job is kept.
        startTripSync()
        // Called after appInForeground turns true so offerPump is set again when online.
        refreshForegroundState()
        ChatCenter.addBadgeListener(chatBadgeListener)
        // force = true asks for a fresh unread count for the current trip on each resume.
        activeOrderId?.let { orderId -> ChatCenter.refreshUnread(orderId, force = true) }
    }

    // Auto-resume trip aktif saat aplikasi dibuka ulang (proses baru tidak
    // mewarisi state in-memory). Cek sekali dari backend, pulihkan fase —
    // termasuk masuk online kalau sesi trip masih jalan.
    private fun autoResumeActiveTrip() {
        // Skipped when a trip is already in memory; the same check repeats after the fetch because
        // an offer may have been accepted while it ran.
        if (activeOrderId != null) return
        lifecycleScope.launch {
            // A null trip or order means nothing to resume.
            val trip = withContext(Dispatchers.IO) { fetchActiveTrip() } ?: return@launch
            val order = trip.order ?: return@launch
            if (activeOrderId != null || isFinishing || isDestroyed) return@launch
            // A status other than the three below still stores the order but keeps the current
            // phase.
            activeOrderId = order.id
            activeOrder = order
            passenger = trip.passenger
            // Pulihkan fase dulu.
            when (order.status) {
                "ACCEPTED"        -> { setPhase(Phase.TO_PICKUP); drawRouteAndShow() }
                "DRIVER_ARRIVED"  -> setPhase(Phase.AT_PICKUP)
                "ONGOING"         -> { setPhase(Phase.ONGOING); drawOnwardRoute() }
            }
            // Kalau kita belum online, masuk online tanpa membatalkan trip.
            if (!online) {
                // Comes online directly, without the location wait of ensureLocationAndGoOnline
                // and without setPhase(ONLINE), which would replace the trip view with standby.
                online = true
                LocationService.start(this@DriverLiveActivity)
                startLocationObserver()
                registerDeviceTokenToMelu()
                // Starting position falls back to the pickup point, and to 0,0 when the order has
                // no pickup.
                val pos = currentPosition()
                    ?: order.pickup.let { LatLng(it?.lat ?: 0.0, it?.lng ?: 0.0) }
                DriverLiveService.startOnline(this@DriverLiveActivity, pos.latitude, pos.longitude)
                refreshForegroundState()
            }
        }
    }

    /**
     * Mirror of onResume: the same hooks come off, trip sync stops, and onlineForeground drops to
     * false, which clears offerPump.
     */
    override fun onPause() {
        appInForeground = false
        ChatCenter.removeBadgeListener(chatBadgeListener)
        DriverLiveService.removeStateListener(serviceStateListener)
        DriverLiveService.offerHandler = null
        DriverLiveService.cancelDecidedHandler = null
        stopTripSync()
        refreshForegroundState()
        // locationJob sengaja tidak dihentikan di onPause.
        super.onPause()
    }

    /**
     * Dismisses every stored dialog before super.onDestroy, then clears the static offerPump and
     * the service handlers, which are lambdas capturing this Activity.
     */
    override fun onDestroy() {
        // Dismiss semua dialog sebelum window hancur.
        activeIncomingOrderDialog?.dismissSafely()
        activeIncomingOrderDialog = null

        activeCompletedTripDialog?.dismissSafely()
        activeCompletedTripDialog = null
        activeCancelDialog?.dismissSafely()
        activeCancelDialog = null

        activePinDialog?.dismiss()
        activePinDialog = null

        UIHelper.hideLoading()

        DriverLiveService.removeStateListener(serviceStateListener)
        ChatCenter.removeBadgeListener(chatBadgeListener)
        DriverLiveService.offerHandler = null
        DriverLiveService.cancelDecidedHandler = null
        // Set directly rather than through refreshForegroundState, so the static flag is false
        // even if online is still true.
        onlineForeground = false
        offerPump = null
        stopTripSync()
        stopLocationObserver()
        // Pairs with the flag added in onCreate.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }

    // ── Map & session ──
    override fun onMapReady(googleMap: GoogleMap) {
        // Stored first so moveVehicleMarker and the camera helpers stop returning early.
        map = googleMap
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = true
        // When online was restored before the map arrived, location collection starts now; a
        // second call is ignored by startLocationObserver.
        if (online) startLocationObserver()
    }

    /**
     * Decides the initial online state from the service: running now or requested earlier.
     * Location collection is left to onMapReady, which starts it when online.
     */
    private fun beginSession() {
        tvDriverName.text = "Halo, ${DriverSession.name(this) ?: "Driver"}"
        // Called before reading isRunning and wasRequested, so a requested service can be
        // restarted first.
        DriverLiveService.restoreIfRequested(this)
        val serviceAlive = DriverLiveService.isRunning || DriverLiveService.wasRequested(this)
        online = serviceAlive
        setPhase(if (online) Phase.ONLINE else Phase.IDLE)
        registerDeviceTokenToMelu()
        refreshForegroundState()
        // Sinkronkan jenis kendaraan terdaftar.
        syncRegisteredVehicle()
    }

    // Ambil jenis kendaraan driver terdaftar dan jadikan ikon peta.
    private fun syncRegisteredVehicle() {
        // The backend value "motor" maps to "two_wheeler"; any other value, null included, maps to
        // "driving", and the result is saved to the session and the marker icon is rebuilt.
        lifecycleScope.launch {
            val type = withContext(Dispatchers.IO) { fetchVehicleType() }
            vehicleType = if (type == "motor") "two_wheeler" else "driving"
            DriverSession.setVehicle(this@DriverLiveActivity, vehicleType)
            runOnUiThread { refreshVehicleIcon() }
        }
    }

    /**
     * Returns early when the switch already matches, so no listener runs at all; otherwise the
     * change is wrapped in suppressSwitch.
     */
    private fun applySwitchState(checked: Boolean) {
        if (switchOnline.isChecked == checked) return
        suppressSwitch = true
        switchOnline.isChecked = checked
        suppressSwitch = false
    }

    private fun goToLogin() {
        startActivity(LoginActivity.intent(this))
        // finish() removes this screen from the back stack so Back from login does not return to
        // it.
        finish()
    }

    // ── Go online / offline ──
    private fun onToggleOnline(checked: Boolean) {
        // A logged-out driver is forced back off and sent to login.
        if (!DriverSession.isLoggedIn(this)) {
            applySwitchState(false); goToLogin(); return
        }
        if (checked) ensureLocationAndGoOnline() else goOffline()
    }

    private fun ensureLocationAndGoOnline() {
        // A missing permission is requested but not waited for; the flow goes straight on to wait
        // for a fix.
        if (PermissionHelper.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationService.start(this)
        } else {
            permissionHelper.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                "Kirim lokasi agar bisa menerima pesanan di sekitar."
            )
        }
        // The spinner covers the location wait and is hidden before any outcome.
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Falls back to the last repository value when the timed wait gives null.
            val location = withContext(Dispatchers.IO) { locationWithTimeout() }
                ?: LocationRepository.currentLocation.value
            progress.visibility = View.GONE
            // Switched off during the wait: the driver stays offline.
            if (!switchOnline.isChecked) return@launch
            val lat = location?.latitude ?: 0.0
            val lng = location?.longitude ?: 0.0
            // A missing location becomes 0,0, which counts as no fix: the driver is told to enable
            // GPS and the switch is reset off.
            if (lat == 0.0 && lng == 0.0) {
                UIHelper.toast(this@DriverLiveActivity, "Lokasi belum tersedia. Nyalakan GPS & coba lagi.")
                applySwitchState(false)
                return@launch
            }
            goOnline(lat, lng)
        }
    }

    /**
     * online must be true before refreshForegroundState so offerPump is set; offerHandler is set
     * here too because onResume set it only when the screen resumed.
     */
    private fun goOnline(lat: Double, lng: Double) {
        online = true
        setPhase(Phase.ONLINE)
        registerDeviceTokenToMelu()
        startLocationObserver()
        DriverLiveService.startOnline(this, lat, lng)
        DriverLiveService.offerHandler = { triggerOfferCheck() }
        refreshForegroundState()
    }

    /**
     * Stops location collection and clears offerHandler before stopping the service, then ends in
     * IDLE, which clears the map.
     */
    private fun goOffline() {
        online = false
        stopLocationObserver()
        DriverLiveService.offerHandler = null
        DriverLiveService.stopOffline(this)
        refreshForegroundState()
        setPhase(Phase.IDLE)
    }

    /**
     * Recomputes onlineForeground and offerPump after appInForeground or online changes. Example:
     * resumed but offline gives false and a null pump.
     */
    private fun refreshForegroundState() {
        onlineForeground = appInForeground && online
        offerPump = if (onlineForeground) ({ triggerOfferCheck() }) else null
    }

    // ── Tawaran: dipicu push / poll ──
    private fun triggerOfferCheck() {
        // Ignored while offline, while an offer dialog is up, or during a trip.
        if (!online || showingOffer || activeOrderId != null) return
        lifecycleScope.launch { pollInbox() }
    }

    /**
     * Fetches at most one inbox item and shows it as an offer dialog; the guard is checked again
     * after the IO fetch, since another poll or an accept may have run meanwhile.
     */
    private suspend fun pollInbox() {
        if (showingOffer || activeOrderId != null) return
        val item = withContext(Dispatchers.IO) { fetchInboxItem() } ?: return
        if (showingOffer || activeOrderId != null) return
        // Set before the dialog is built so polls arriving now return at the first check.
        showingOffer = true
        pendingOfferOrderId = item.order?.id
        passenger = item.passenger
        activeOrder = item.order
        // An item without an order ends here and clears showingOffer again.
        val order = item.order ?: run { showingOffer = false; return }
        val pax = item.passenger ?: RealUser()
        // Without amount_text the raw amount is prefixed: amount 15000 gives "Rp15000".
        val earn = order.amount_text ?: "Rp${order.amount}"
        // Joins only the present parts: both give "1.2 km / 4 min", one gives just that part, none
        // gives an empty string.
        val pickupInfo = listOfNotNull(item.pickup?.distance_text, item.pickup?.duration_text).joinToString(" / ")
        val tripInfo = listOfNotNull(order.distance_text, order.duration_text).joinToString(" / ")
        val paxGender = pax.genderLabel
        // Example: name "Sari" with a gender label gives "Sari · label"; without a name it starts
        // with "Penumpang".
        val paxLabel = buildString {
            append(pax.name ?: "Penumpang")
            if (!paxGender.isNullOrBlank()) append(" · $paxGender")
        }

        // Tutup dialog lama yang masih terbuka.
        activeIncomingOrderDialog?.dismissSafely()

        // Each callback clears the stored dialog before its coroutine runs; the rating uses
        // Locale.US so it always has a dot decimal, e.g. 4.75 becomes "4.8".
        activeIncomingOrderDialog = UIHelper.showIncomingOrderDialog(
            this,
            onAccept = {
                activeIncomingOrderDialog = null
                lifecycleScope.launch { order.id?.let { acceptOffer(it) } }
            },
            onReject = {
                activeIncomingOrderDialog = null
                lifecycleScope.launch { order.id?.let { rejectOffer(it) } }
            },
            price = earn,
            pickupDist = pickupInfo.ifBlank { "2 km / 5 menit" },
            destDist = tripInfo.ifBlank { "8 km / 25 menit" },
            durationSeconds = 30,
            passengerName = paxLabel,
            ratingText = "%.1f".format(java.util.Locale.US, pax.rating),
            photoUrl = pax.photo_url,
            serviceLabel = order.service_label,
            vehicleLabel = order.vehicle_label,
            vehicleCategory = order.service_type,
        )
    }

    // ── Accept / reject ──
    internal suspend fun acceptOffer(orderId: String) {
        // Both outcomes clear the offer flags; only success makes the order the active trip.
        val ok = withContext(Dispatchers.IO) { acceptOfferOk(orderId) }
        showingOffer = false
        pendingOfferOrderId = null
        // A refused accept clears all trip fields left from the offer and returns to waiting.
        if (!ok) {
            activeOrderId = null; passenger = null; activeOrder = null
            UIHelper.toast(this, "Pesanan sudah tidak tersedia.")
            setPhase(Phase.ONLINE)
            return
        }
        // activeOrder and passenger were already filled by pollInbox, so the trip view and route
        // use them directly.
        activeOrderId = orderId
        setPhase(Phase.TO_PICKUP)
        drawRouteAndShow()
    }

    internal suspend fun rejectOffer(orderId: String) {
        // The reject result is not checked; the screen returns to ONLINE after the call returns.
        withContext(Dispatchers.IO) { sendRejectResponse(orderId) }
        showingOffer = false
        pendingOfferOrderId = null
        activeOrderId = null; passenger = null; activeOrder = null
        setPhase(Phase.ONLINE)
    }

    /**
     * Distance in metres as computed by Location.distanceBetween, which writes it into results[0].
     */
    private fun distMeters(a: LatLng, b: LatLng): Float {
        val results = FloatArray(1)
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results)
        return results[0]
    }

    /**
     * Adds pickup (green) and dropoff (red) markers from activeOrder, each skipped when its point
     * is missing; it runs after map.clear() in drawRouteToDest, so pins are redrawn with each
     * route.
     */
    private fun addPointPins(gmap: GoogleMap) {
        // Titik jemput A (marker hijau)
        activeOrder?.pickup?.let { p ->
            gmap.addMarker(
                MarkerOptions()
                    .position(LatLng(p.lat, p.lng))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                    .title("Titik Jemput (A)")
            )
        }
        // Titik antar B (marker merah)
        activeOrder?.dropoff?.let { d ->
            gmap.addMarker(
                MarkerOptions()
                    .position(LatLng(d.lat, d.lng))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                    .title("Titik Antar (B)")
            )
        }
    }

    // ── Vehicle marker + follow ──
    private fun vehicleIconRes() = when (vehicleType) {
        "two_wheeler" -> R.drawable.ic_motorcycle
        else          -> R.drawable.ic_car
    }

    /**
     * Creates the marker on first use and animates it afterwards; code that clears the map also
     * nulls driverMarker so the next call recreates it.
     */
    private fun moveVehicleMarker(pos: LatLng) {
        val gmap = map ?: return
        val marker = driverMarker
        if (marker == null) {
            // Anchor 0.5,0.5 centres the icon on the position, which the rotation in
            // onVehicleMoved turns around.
            driverMarker = gmap.addMarker(
                MarkerOptions().position(pos)
                    .icon(MapHelper.bitmapDescriptorFromVector(this, vehicleIconRes()))
                    .anchor(0.5f, 0.5f)
                    .flat(false)
                    .title(if (vehicleType == "two_wheeler") "Saya (Motor)" else "Saya (Mobil)")
            )
            // A new marker is placed directly, with no animation.
            return
        }
        MapHelper.animateMarker(marker, pos)
    }

    // Ganti ikon marker driver saat jenis kendaraan berubah — hapus marker lama
    // biar moveVehicleMarker() bikin ulang dengan ikon baru.
    private fun refreshVehicleIcon() {
        if (map == null) return
        driverMarker?.remove()
        driverMarker = null
        // Recreated only when a position is known; otherwise the next location update creates it.
        currentPosition()?.let { moveVehicleMarker(it) }
    }

    /**
     * Initial great-circle bearing in degrees, -180 to 180, 0 north and 90 east. Example: 0,0 to
     * 0,1 gives y = sin 1° and x = 0, so atan2 returns 90.
     */
    private fun bearingBetween(from: LatLng, to: LatLng): Float {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLon = Math.toRadians(to.longitude - from.longitude)
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        return Math.toDegrees(atan2(y, x)).toFloat()
    }

    /**
     * Called for each location update; the heading changes only when the point actually moved, so
     * a repeated fix keeps the previous bearing.
     */
    internal fun onVehicleMoved(pos: LatLng) {
        val last = lastKnownPos; lastKnownPos = pos
        if (last != null && (last.latitude != pos.latitude || last.longitude != pos.longitude))
            lastHeading = bearingBetween(last, pos)
        moveVehicleMarker(pos)
        // Saat navigasi kamera yang berputar; di luar navigasi marker hadap arah gerak.
        driverMarker?.rotation = if (navFollowing) 0f else lastHeading
        // Cam bergerak mengikuti HANYA saat navigasi aktif.
        if (navFollowing) followLiveCamera(pos)
        // Perbarui jarak ke titik jemput/antar terhadap posisi driver.
        refreshLiveDistances(pos)
    }

    private fun followLiveCamera(pos: LatLng) {
        val gmap = map ?: return
        // Throttle: maks 1 animasi tiap ~1,2 dtk.
        val now = System.currentTimeMillis()
        // Example: a fix 1000 ms after the last move is dropped; one 1300 ms after animates.
        if (now - lastCameraMove < 1200L) return
        lastCameraMove = now
        // A heading of exactly 0 counts as none yet, and the camera keeps its current bearing.
        val bearing = if (lastHeading != 0f) lastHeading else gmap.cameraPosition.bearing
        gmap.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(pos).zoom(18f).bearing(bearing).tilt(60f).build()
            ),
            600, null
        )
    }

    /** Tampilan overview datar (bearing 0, tilt 0). */
    private fun showFlatOverview(pos: LatLng? = null) {
        val gmap = map ?: return
        // Without a position it keeps the current target and zoom and only flattens; with one it
        // centres there at zoom 16.5.
        val target = pos ?: gmap.cameraPosition.target
        gmap.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(target)
                    .zoom(if (pos != null) 16.5f else gmap.cameraPosition.zoom)
                    .bearing(0f).tilt(0f).build()
            ),
            700, null
        )
    }

    /**
     * Transisi overview datar → tampilan navigasi (zoom 18, tilt 60).
     */
    private fun enterNavView(target: LatLng, heading: Float) {
        val gmap = map ?: return
        // Uses an 800 ms animation, longer than the 600 ms chase step.
        gmap.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(target).zoom(18f).bearing(heading).tilt(60f).build()
            ),
            800, null
        )
    }

    // ── Live location ──
    private fun startLocationObserver() {
        // Returns when already collecting, so repeated calls from goOnline, onMapReady and
        // auto-resume share one collector.
        if (locationJob != null) return
        locationJob = lifecycleScope.launch {
            // collectLatest drops handling of an older location when a newer one arrives first;
            // null values are skipped.
            LocationRepository.currentLocation.collectLatest { loc ->
                loc?.let { onVehicleMoved(LatLng(it.latitude, it.longitude)) }
            }
        }
    }

    /**
     * Nulling the job lets a later startLocationObserver start afresh.
     */
    private fun stopLocationObserver() { locationJob?.cancel(); locationJob = null }

    // ── Map routing ──
    private suspend fun drawRouteToDest(origin: LatLng, dest: LatLng) {
        // Road points come from IO; then the whole map is redrawn: clear, polyline, pins, vehicle
        // marker, fitted camera and, when navigating, a delayed switch to the nav view.
        val points = withContext(Dispatchers.IO) { fetchRoadRoute(origin, dest, this@DriverLiveActivity) }
        runOnUiThread {
            val gmap = map ?: return@runOnUiThread
            // clear() removes the vehicle marker too, so driverMarker is reset to let
            // moveVehicleMarker recreate it.
            gmap.clear()
            driverMarker = null

            // Pastikan origin dan dest selalu tersambung ke garis — kalau titik
            // rute jauh dari marker (> 30 m), garis diteruskan ke marker.
            val polyPoints = mutableListOf<LatLng>()
            // Example: the route starts 45 m from origin, so origin is prepended; it ends 10 m
            // from dest, so nothing is appended. Fewer than two route points give a straight
            // origin to dest line.
            if (points.size >= 2) {
                val first = points.first()
                if (distMeters(origin, first) > 30f) polyPoints.add(origin)
                polyPoints.addAll(points)
                val last = points.last()
                if (distMeters(last, dest) > 30f) polyPoints.add(dest)
            } else {
                polyPoints.add(origin); polyPoints.add(dest)
            }

            if (polyPoints.size >= 2) {
                gmap.addPolyline(
                    PolylineOptions().addAll(polyPoints).width(12f)
                        .color(ContextCompat.getColor(this, R.color.header_background))
                )
            }
            addPointPins(gmap)
            // The marker is placed at origin, which is the live position only when the caller
            // passed it.
            moveVehicleMarker(origin)

            // If building or applying the bounds throws, the camera centres on dest at zoom 15
            // instead; 150 px padding keeps the line off the edges.
            try {
                val bounds = LatLngBounds.builder().also { b -> polyPoints.forEach { b.include(it) } }.build()
                gmap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150))
            } catch (_: Exception) {
                gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(dest, 15f))
            }

            // Heading is the first polyline segment and start is the live position when known;
            // after 1.6 s the nav view starts only if the phase is still TO_PICKUP or ONGOING.
            if (navFollowing) {
                val heading = if (polyPoints.size >= 2) bearingBetween(polyPoints[0], polyPoints[1]) else 0f
                val start = currentPosition() ?: origin
                Handler(Looper.getMainLooper()).postDelayed({
                    if (phase != Phase.TO_PICKUP && phase != Phase.ONGOING) return@postDelayed
                    enterNavView(start, heading)
                }, 1600L)
            }
        }
    }

    /**
     * Routes from the live position to pickup; with no fix both ends are the pickup point, a
     * zero-length line.
     */
    private suspend fun drawRouteAndShow() {
        val pickup = activeOrder?.pickup ?: return
        val start = currentPosition() ?: LatLng(pickup.lat, pickup.lng)
        drawRouteToDest(start, LatLng(pickup.lat, pickup.lng))
    }

    /**
     * Routes pickup to dropoff, not from the live position, and needs both points.
     */
    private suspend fun drawOnwardRoute() {
        val order = activeOrder ?: return
        val pickup = order.pickup ?: return
        val dropoff = order.dropoff ?: return
        drawRouteToDest(LatLng(pickup.lat, pickup.lng), LatLng(dropoff.lat, dropoff.lng))
    }

    private fun currentPosition(): LatLng? {
        // Null until LocationRepository has published a location.
        val loc = LocationRepository.currentLocation.value ?: return null
        return LatLng(loc.latitude, loc.longitude)
    }

    // ── Phase machine ──
    private fun setPhase(p: Phase) {
        // Each phase sets navFollowing and the LocationService driving mode: on for TO_PICKUP and
        // ONGOING, off otherwise.
        phase = p
        when (p) {
            Phase.IDLE -> {
                navFollowing = false; LocationService.setDriving(false)
                tvStatus.text = "Matikan untuk berhenti menerima pesanan."
                tvStandbyStatus.text = "Belum ada pesanan aktif"
                // IDLE clears the map and drops the marker reference; ONLINE keeps what is drawn.
                showStandby(false); map?.clear(); driverMarker = null
            }
            Phase.ONLINE -> {
                navFollowing = false; LocationService.setDriving(false)
                tvStatus.text = "Terima pesanan aktif — menunggu tawaran…"
                tvStandbyStatus.text = "Menunggu Pesanan"
                showStandby(true)
            }
            Phase.TO_PICKUP -> {
                navFollowing = true; LocationService.setDriving(true)
                // The switch is shown off during the trip while online stays true, because
                // applySwitchState suppresses the listener.
                renderTrip(Phase.TO_PICKUP); applySwitchState(false)
            }
            Phase.AT_PICKUP -> {
                navFollowing = false; LocationService.setDriving(false)
                // Flattens the camera over the live position, or over the current target when
                // there is no fix.
                renderTrip(Phase.AT_PICKUP); showFlatOverview(currentPosition())
            }
            Phase.ONGOING -> {
                navFollowing = true; LocationService.setDriving(true)
                renderTrip(Phase.ONGOING)
            }
        }
        // Runs after every phase change so chat watching follows activeOrderId.
        syncChatButton()
    }

    /**
     * With no active order, watching stops and the badge is cleared.
     */
    private fun syncChatButton() {
        val orderId = activeOrderId
        ivChat.visibility = if (orderId != null) View.VISIBLE else View.GONE
        if (orderId != null) {
            ChatCenter.watch(orderId)
        } else {
            ChatCenter.stopWatching()
            renderChatBadge(0)
        }
    }

    /**
     * Example: 1 shows the badge with no text, 5 shows "5", 150 shows "99+".
     */
    private fun renderChatBadge(unread: Int) {
        if (unread <= 0) {
            ivChatBadge.visibility = View.GONE
            return
        }
        ivChatBadge.visibility = View.VISIBLE
        ivChatBadge.text = when {
            unread > 99 -> "99+"
            unread > 1 -> unread.toString()
            else -> ""
        }
    }

    private fun openChatWithPassenger() {
        val orderId = activeOrderId
        // Blank ids are refused as well as null ones.
        if (orderId.isNullOrBlank()) {
            Toast.makeText(this, "Belum ada perjalanan aktif.", Toast.LENGTH_SHORT).show()
            return
        }
        if (!DriverSession.isLoggedIn(this)) { goToLogin(); return }
        startActivity(ChatActivity.intent(this, orderId, passenger?.name))
    }

    /**
     * checked sets the online switch: IDLE passes false, ONLINE true.
     */
    private fun showStandby(checked: Boolean) {
        stateStandby.visibility = View.VISIBLE
        stateTrip.visibility = View.GONE
        applySwitchState(checked)
    }

    private fun renderTrip(p: Phase) {
        stateStandby.visibility = View.GONE
        stateTrip.visibility = View.VISIBLE

        val order = activeOrder
        val pax = passenger
        tvPassengerName.text = pax?.name ?: "Penumpang"
        // Unknown passengers show rating 5.0, formatted with a dot decimal.
        tvPassengerRating.text = "%.1f".format(java.util.Locale.US, pax?.rating ?: 5.0)
        val photoUrl = pax?.photo_url
        if (!photoUrl.isNullOrBlank()) {
            // Glide loads the photo asynchronously and crops it to a circle; a blank URL uses the
            // placeholder drawable.
            Glide.with(this).load(photoUrl).circleCrop().into(ivPassenger)
        } else {
            ivPassenger.setImageResource(R.drawable.ic_profile_placeholder)
        }

        tvPrice.text = order?.amount_text ?: "Rp -"
        tvPickupAddr.text = order?.pickup_text ?: "-"
        tvDropAddr.text = order?.dropoff_text ?: "-"

        // Atur tombol & slider per fase.
        when (p) {
            Phase.TO_PICKUP -> {
                tvTripTitle.text = "Menuju titik jemput"
                tvTripInfo.text = "Geser tombol di bawah saat Anda sudah tiba."
                btnAction.visibility = View.GONE
                btnCancelTrip.visibility = View.VISIBLE
                sliderArea.visibility = View.VISIBLE
                tvSliderLabel.text = "Geser untuk konfirmasi kedatangan"
                sliderArea.setBackgroundColor(ContextCompat.getColor(this, R.color.green_primary))
            }
            Phase.AT_PICKUP -> {
                tvTripTitle.text = "Di titik jemput"
                tvTripInfo.text = "Pastikan penumpang sudah naik, lalu mulai perjalanan."
                btnAction.visibility = View.VISIBLE
                btnAction.text = "Mulai Perjalanan"
                btnCancelTrip.visibility = View.VISIBLE
                sliderArea.visibility = View.GONE
            }
            Phase.ONGOING -> {
                tvTripTitle.text = "Mengantar penumpang"
                tvTripInfo.text = "Geser tombol di bawah setelah sampai di tujuan."
                btnAction.visibility = View.GONE
                btnCancelTrip.visibility = View.GONE
                sliderArea.visibility = View.VISIBLE
                tvSliderLabel.text = "Geser untuk Selesaikan Trip"
                sliderArea.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_primary))
            }
            else -> Unit
        }
        // Runs after the trip panel is visible, since refreshLiveDistances returns early while it
        // is hidden.
        refreshLiveDistances(currentPosition())
    }

    // Update jarak secara LIVE berdasar posisi driver saat ini, bukan angka
    // statis dari server. Hitung Location.distanceBetween lokal (cepat),
    // bukan HTTP call per update.
    private fun refreshLiveDistances(pos: LatLng?) {
        val order = activeOrder ?: return
        // Nothing to do without an order or while the trip panel is hidden.
        if (stateTrip.visibility != View.VISIBLE) return
        val pickup = order.pickup
        val dropoff = order.dropoff

        // Without a fix the order's distance text goes in the pickup field and dropoff shows "-".
        if (pos == null) {
            tvPickupDist.text = order.distance_text ?: "-"
            tvDropDist.text = "-"
            return
        }

        when {
            // Heading to pickup, the pickup field is live and the dropoff field shows the order's
            // distance; in AT_PICKUP and ONGOING the two swap roles.
            phase == Phase.TO_PICKUP && pickup != null -> {
                val d = distMeters(pos, LatLng(pickup.lat, pickup.lng))
                tvPickupDist.text = formatDistance(d)
                tvDropDist.text = order.distance_text ?: "-"
            }
            (phase == Phase.AT_PICKUP || phase == Phase.ONGOING) && dropoff != null -> {
                val d = distMeters(pos, LatLng(dropoff.lat, dropoff.lng))
                tvDropDist.text = formatDistance(d)
                tvPickupDist.text = order.distance_text ?: "-"
            }
            else -> {
                tvPickupDist.text = order.distance_text ?: "-"
                tvDropDist.text = "-"
            }
        }
    }

    /**
     * Example: 999.6 m truncates to "999 m"; 1234 m gives "1.2 km" with a dot decimal.
     */
    private fun formatDistance(meters: Float): String = when {
        meters < 1000f -> "${meters.toInt()} m"
        else -> "%.1f km".format(java.util.Locale.US, meters / 1000f)
    }

    // ── Action ──
    private fun onPrimaryAction() {
        // Only AT_PICKUP has a button action; other phases hide btnAction.
        when (phase) {
            Phase.AT_PICKUP -> startTrip()
            else            -> Unit
        }
    }

    // Slider: konfirmasi tiba di titik jemput.
    private fun confirmArrived() {
        // actionBusy is set on the main thread before launching, so a second slide while the
        // request runs is dropped.
        if (actionBusy) return
        actionBusy = true
        lifecycleScope.launch {
            val ok = callTransition("arrive")
            actionBusy = false
            if (ok) setPhase(Phase.AT_PICKUP)
            else {
                // Cleared again in case the posted slider reset has not run yet.
                sliderBusy = false
                recoverFromFailedAction("Gagal memperbarui status. Coba lagi.", "arrive")
            }
        }
    }

    // Tombol "Mulai Perjalanan": buka dialog input PIN penumpang.
    // Driver minta penumpang tunjukkan PIN-nya & input di dialog ini.
    private fun startTrip() {
        // Checks actionBusy but leaves it unset; submitStartTrip raises it when a code is sent.
        if (actionBusy) return
        // Sudah ada PIN dialog aktif? Jangan double-open.
        activePinDialog?.dismiss()
        // Cancelling from the PIN dialog opens the cancel reasons list.
        activePinDialog = UIHelper.showPassengerPinDialog(
            context = this,
            onSubmit = { code, dialog -> submitStartTrip(code, dialog) },
            onCancelOrder = {
                activePinDialog = null
                // Cancel PIN = tawarkan dialog pembatalan.
                chooseCancelReason()
            },
        )
    }

    private fun submitStartTrip(code: String, dialog: PassengerPinDialog) {
        if (actionBusy) return
        actionBusy = true
        // The dialog shows its spinner until the start call returns.
        dialog.showLoading(true)
        lifecycleScope.launch {
            val res = callTransitionDetailed("start", code)
            actionBusy = false
            // Success moves to ONGOING and redraws the route from pickup to dropoff.
            if (res.ok) {
                activePinDialog = null
                dialog.dismiss()
                setPhase(Phase.ONGOING)
                drawOnwardRoute()
            } else if (res.invalidCode) {
                // Tetap di dialog — driver bisa coba input ulang tanpa harus restart trip.
                dialog.showError(res.message)
            } else {
                // Error lain (trip cancel, network, dll) — close dialog & recover.
                activePinDialog = null
                // Other failures close the dialog and let recovery sync the phase with the server.
                dialog.dismiss()
                recoverFromFailedAction(res.message ?: "Gagal memulai perjalanan.", "start")
            }
        }
    }

    // Slider: selesaikan trip.
    private fun completeTrip() {
        // Same busy guard as confirmArrived.
        if (actionBusy) return
        actionBusy = true
        lifecycleScope.launch {
            val ok = callTransition("complete")
            actionBusy = false
            // activeOrder and passenger stay set until after the summary, which reads them.
            if (ok) {
                // Tampilkan ringkasan pendapatan SEBELUM reset.
                showTripCompletedSummary()
            } else {
                sliderBusy = false
                recoverFromFailedAction("Gagal menyelesaikan perjalanan.", "complete")
            }
        }
    }

    // ── Pasca-peristiwa (selesai/batal) ──
    // Recovery aksi (arrive/start/complete/cancel) yang gagal: cek status
    // order nyata di backend, sinkronkan UI ke kondisi sebenarnya.
    private suspend fun recoverFromFailedAction(message: String, action: String) {
        // Cek status order asli di server.
        val id = activeOrderId
        // First asks for this order by id; when that returns nothing or no id is held, it falls
        // back to whatever trip the server reports as active.
        var trip = if (id != null) withContext(Dispatchers.IO) { fetchOrderTrip(id) } else null
        var order = trip?.order
        var user = trip?.passenger
        if (order == null) {
            trip = withContext(Dispatchers.IO) { fetchActiveTripForRecovery() }
            order = trip?.order
            user = trip?.passenger
        }

        val status = order?.status
        // No status at all means no trip to return to: toast and reset.
        if (status == null) {
            // Tidak ada trip aktif sama sekali — reset.
            UIHelper.toast(this, message)
            resetAfterTrip()
            return
        }

        when (status) {
            // Server keburu complete.
            "COMPLETED" -> {
                // A failed complete that the server already finished still shows the summary;
                // other actions just reset.
                if (action == "complete") {
                    showTripCompletedSummary()
                } else {
                    resetAfterTrip()
                }
            }
            // Terminal: reset layar.
            "CANCELED" -> resetAfterTrip()
            // Masih hidup — sinkronkan UI, biarkan driver retry aksi.
            else -> {
                // The trip is still live, so the server's order replaces local state; a missing
                // passenger keeps the old one.
                val foundId = order?.id
                activeOrderId = foundId
                activeOrder = order
                passenger = user ?: passenger
                // When the trip was found only through the fallback, the original action runs
                // again with the now-set id. Example: arrive failed with no id; the fallback finds
                // order X in ACCEPTED, activeOrderId becomes X and confirmArrived runs again.
                if (id == null && foundId != null) {
                    // Trip ditemukan via fallback, lanjut aksi asli.
                    when (action) {
                        "arrive" -> confirmArrived()
                        "start" -> startTrip()
                        "complete" -> completeTrip()
                    }
                    return
                }
                // Otherwise the phase follows the server status and the toast invites a retry.
                when (status) {
                    "ACCEPTED" -> { setPhase(Phase.TO_PICKUP); drawRouteAndShow() }
                    "DRIVER_ARRIVED" -> setPhase(Phase.AT_PICKUP)
                    "ONGOING" -> { setPhase(Phase.ONGOING); drawOnwardRoute() }
                }
                UIHelper.toast(this, message)
            }
        }
    }

    /**
     * Every 12 s while resumed, re-reads the active trip and moves the phase to match the server.
     */
    private fun startTripSync() {
        if (tripSyncJob != null) return
        tripSyncJob = lifecycleScope.launch {
            while (true) {
                delay(12000)
                // Skipped when there is no trip, an offer is up or an action is running, so it
                // cannot race those flows.
                if (activeOrderId == null || showingOffer || actionBusy) continue
                // A null trip or order leaves the screen as it is until the next round.
                val trip = withContext(Dispatchers.IO) { fetchActiveTrip() } ?: continue
                val order = trip.order ?: continue
                activeOrderId = order.id
                activeOrder = order
                passenger = trip.passenger ?: passenger
                val target = when (order.status) {
                    "ACCEPTED" -> Phase.TO_PICKUP
                    "DRIVER_ARRIVED" -> Phase.AT_PICKUP
                    "ONGOING" -> Phase.ONGOING
                    else -> null
                }
                // A status outside ACCEPTED, DRIVER_ARRIVED and ONGOING resets the screen.
                if (target == null) {
                    resetAfterTrip()
                } else if (phase != target) {
                    setPhase(target)
                    if (target == Phase.TO_PICKUP) drawRouteAndShow()
                    if (target == Phase.ONGOING) drawOnwardRoute()
                }
            }
        }
    }

    private fun stopTripSync() { tripSyncJob?.cancel(); tripSyncJob = null }

    // Pembatalan diputuskan saat layar terbuka. Trip yang sudah
    // CANCELED/COMPLETED/hilang → reset segera, tanpa menunggu siklus
    // sinkron 12 dtk berikutnya.
    private fun onCancellationDecided() {
        // Calls the active-trip endpoint directly; an exception becomes null.
        lifecycleScope.launch {
            val res = withContext(Dispatchers.IO) {
                try { RetrofitClient.realDriverApiService.active() } catch (_: Exception) { null }
            }
            // A failed fetch keeps the trip; the 12 s sync settles it.
            if (isFinishing || isDestroyed || res?.isSuccessful != true) return@launch
            val trip = res.body()?.data?.item
            val order = trip?.order
            // No order, or a CANCELED or COMPLETED one, resets and tells the driver; otherwise the
            // fields are refreshed and the phase is left unchanged.
            if (order == null || order.status == "CANCELED" || order.status == "COMPLETED") {
                activeOrderId = null
                activeOrder = null
                resetAfterTrip()
                UIHelper.toast(this@DriverLiveActivity, "Pesanan dibatalkan atas persetujuan Anda.")
            } else {
                activeOrderId = order.id
                activeOrder = order
                passenger = trip?.passenger ?: passenger
            }
        }
    }

    // Ringkasan akhir trip (detail pendapatan) — tampil SEBELUM reset.
    private fun showTripCompletedSummary() {
        // Read here because resetAfterTrip clears these fields.
        val order = activeOrder
        val pax = passenger
        val fare = order?.fare // null → fallback ke amount.

        activeCompletedTripDialog?.dismissSafely()
        // Each fare line falls back to the order's amount text or "-". Example: no fare and
        // amount_text "Rp25.000" gives that text for net and gross, and "-" for each fee.
        activeCompletedTripDialog = UIHelper.showCompletedTripDialog(
            context = this,
            netText = fare?.net_text ?: (order?.amount_text ?: "Rp0"),
            distanceText = order?.distance_text ?: "-",
            grossText = fare?.gross_text ?: (order?.amount_text ?: "-"),
            appFeeText = fare?.app_fee_text ?: "-",
            appFeeLabel = fare?.app_fee_label,
            coachingFeeText = fare?.coaching_fee_text ?: "-",
            coachingFeeLabel = fare?.coaching_fee_label,
            otherFeeText = fare?.other_fee_text ?: "-",
            otherFeeLabel = fare?.other_fee_label,
            passengerName = pax?.name ?: "Penumpang",
            photoUrl = pax?.photo_url,
            onConfirm = { rating ->
                activeCompletedTripDialog = null
                lifecycleScope.launch { finishTripSummary(rating) }
            },
        )
    }

    /**
     * Drops the detail; arrive and complete only need success or failure.
     */
    private suspend fun callTransition(step: String): Boolean =
        callTransitionDetailed(step).ok

    /**
     * invalidCode is true only for the server code INVALID_START_CODE; message is the server's
     * text, or a fixed text when no order id is held or the call throws.
     */
    private data class TransitionResult(val ok: Boolean, val invalidCode: Boolean, val message: String?)

    // Parse error body dari server biar UI bisa render pesan spesifik.
    private data class ApiError(val code: String?, val message: String?)

    /**
     * Reads optional top-level "error" and "message" strings; JSON null counts as absent, and
     * blank, non-object or unparsable input gives both null.
     */
    private fun parseApiError(raw: String): ApiError {
        if (raw.isBlank()) return ApiError(null, null)
        return try {
            val obj = com.google.gson.JsonParser.parseString(raw).asJsonObject
            ApiError(
                code = obj.get("error")?.takeIf { !it.isJsonNull }?.asString,
                message = obj.get("message")?.takeIf { !it.isJsonNull }?.asString,
            )
        } catch (e: Exception) { ApiError(null, null) }
    }

    /**
     * Runs wholly on IO and reads activeOrderId there; any step other than "arrive" or "start"
     * calls complete.
     */
    private suspend fun callTransitionDetailed(step: String, code: String? = null): TransitionResult =
        withContext(Dispatchers.IO) {
            val orderId = activeOrderId ?: run {
                lastActionError = "order id kosong"
                return@withContext TransitionResult(false, false, "Pesanan tidak ditemukan. Coba muat ulang.")
            }
            try {
                val resp = when (step) {
                    "arrive" -> RetrofitClient.realDriverApiService.arrive(orderId, JsonObject())
                    "start" -> {
                        // Only start carries the passenger code; without one it sends an empty
                        // object.
                        val body = JsonObject().apply { if (code != null) addProperty("code", code) }
                        RetrofitClient.realDriverApiService.start(orderId, body)
                    }
                    else -> RetrofitClient.realDriverApiService.complete(orderId, JsonObject())
                }
                // Success clears lastActionError and returns no message.
                if (resp.isSuccessful) { lastActionError = null; TransitionResult(true, false, null) }
                else {
                    // Error body dibatasi 400 karakter.
                    val rawErr = resp.errorBody()?.string()?.take(400).orEmpty()
                    lastActionError = "HTTP ${resp.code()} $rawErr"
                    val apiErr = parseApiError(rawErr)
                    // Example: body {"error":"INVALID_START_CODE","message":"..."} makes
                    // invalidCode true, so the PIN dialog shows the message and stays open.
                    TransitionResult(false, apiErr.code?.equals("INVALID_START_CODE") == true, apiErr.message)
                }
            } catch (e: Exception) {
                // Any thrown exception gives a connection message and never counts as an invalid
                // code.
                lastActionError = e.message; TransitionResult(false, false, "Koneksi bermasalah. Coba lagi ya.")
            }
        }

    private fun onCancelTrip() {
        // Hanya boleh saat trip masih dalam pickup-phase. Kalau ONGOING,
        // tombol harusnya hidden (lihat renderTrip), tapi defensive check tetap.
        if (phase == Phase.TO_PICKUP || phase == Phase.AT_PICKUP) chooseCancelReason()
    }

    /**
     * Shows a fixed list of reasons; picking one sends it through doCancel, while "Batal" only
     * closes the dialog. Any earlier cancel dialog is closed first.
     */
    private fun chooseCancelReason() {
        // A finishing Activity cannot host a new dialog.
        if (isFinishing || isDestroyed) return
        val reasons = arrayOf("Penumpang tidak ada", "Penumpang membatalkan", "Kendala di lokasi jemput", "Lainnya")
        activeCancelDialog?.dismissSafely()
        val dialog = AlertDialog.Builder(this)
            .setTitle("Alasan membatalkan")
            .setItems(reasons) { _, which ->
                activeCancelDialog = null
                doCancel(reasons[which])
            }
            .setNegativeButton("Batal") { d, _ ->
                d.dismissSafely()
                activeCancelDialog = null
            }
            .create()
        // Stored before show so onDestroy can dismiss it.
        activeCancelDialog = dialog
        // A failed show is swallowed; the field still holds the unshown dialog.
        @Suppress("TooGenericExceptionCaught")
        try { dialog.show() } catch (_: Exception) { /* activity sudah hancur */ }
    }

    /**
     * A non-null text from cancelMessage counts as accepted and is shown after the reset; null
     * counts as failure and goes to recovery with action "cancel".
     */
    private fun doCancel(reason: String) {
        if (actionBusy) return
        actionBusy = true
        lifecycleScope.launch {
            val feeText = withContext(Dispatchers.IO) { cancelMessage(this@DriverLiveActivity, reason) }
            actionBusy = false
            if (feeText != null) {
                // Pembatalan diterima.
                resetAfterTrip()
                UIHelper.toast(this@DriverLiveActivity, feeText)
            } else {
                // Gagal → recover: sinkronkan UI ke order nyata kalau trip-nya masih hidup.
                recoverFromFailedAction("Gagal membatalkan. Coba lagi.", "cancel")
            }
        }
    }

    // Trip selesai/batal, reset ke "menunggu pesanan".
    internal fun resetAfterTrip() {
        // Clears the trip, the map and heading history, then returns to ONLINE or IDLE by online;
        // the cleared id also makes setPhase stop chat watching.
        activeOrderId = null
        activeOrder = null
        passenger = null
        map?.clear()
        driverMarker = null
        // Forgetting the last point keeps the next fix from taking a heading from the old trip's
        // position.
        lastKnownPos = null
        lastHeading = 0f
        if (online) setPhase(Phase.ONLINE) else setPhase(Phase.IDLE)
    }

    /**
     * Gets the FCM token asynchronously and registers it only when the task succeeded with a
     * non-blank token; failures are silent. It runs on session start, going online and
     * auto-resume, so the same token may be sent more than once.
     */
    private fun registerDeviceTokenToMelu() {
        if (!DriverSession.isLoggedIn(this)) return
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                val token = if (task.isSuccessful) task.result else null
                if (!token.isNullOrBlank()) {
                    // lifecycleScope cancels this registration if the Activity is destroyed first.
                    lifecycleScope.launch { registerFcmToken(token) }
                }
            }
        } catch (_: Exception) {}
    }
}
