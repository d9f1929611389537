/*
 * Runs the driver's main screen: a home fragment and a profile fragment share one container and
 * are switched by showing and hiding them, a three-item custom bottom bar and a per-tab toolbar
 * follow the selected tab, and a top switch takes the driver online or offline. onCreate checks
 * the session, registers the permission launchers, wires the views, subscribes to
 * DriverLiveService, then creates or restores the fragments. Going online runs through the
 * location permission and a bounded wait for a location fix before DriverLiveService.startOnline.
 * reflectOnlineUi then re-derives the switch and label from the service state. currentNavId and
 * suppressSwitch are shared by several methods.
 */
package id.belderia.driverapp.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.switchmaterial.SwitchMaterial

import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.location.LocationRepository
import id.belderia.driverapp.location.LocationService
import id.belderia.driverapp.notification.NotificationPermissionHelper
import id.belderia.driverapp.ui.history.TripHistoryActivity
import id.belderia.driverapp.ui.live.DriverLiveService
import id.belderia.driverapp.ui.login.LoginActivity
import id.belderia.driverapp.ui.profile.ProfileFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    // ── Fragment references ─────────────────────────────
    private lateinit var homeFragment: Fragment
    /**
     * Both fragments live for the activity's lifetime and are only hidden or shown, so each keeps
     * its view state between tab switches.
     */
    private lateinit var profileFragment: Fragment
    private var activeFragment: Fragment? = null

    // ── Toolbar views ───────────────────────────────────
    private lateinit var tvTitle: TextView
    private lateinit var ivLogo: ImageView
    private lateinit var ivBack: ImageView

    // ── Online / offline toggle (top bar) ───────────────
    private lateinit var layoutOnlineToggle: View
    private lateinit var tvOnlineStatus: TextView        // "Online"/"Offline" label
    private lateinit var switchOnline: SwitchMaterial
    private var suppressSwitch = false                    // guard: don't re-enter listener
    /**
     * Set only when the location permission was requested from the online switch, so that a grant
     * continues straight into going online instead of just starting location updates.
     */
    private var pendingActivateOnGrant = false
    private var locationWaitJob: Job? = null              // the wait for a fix before going online

    // ── Custom bottom nav ───────────────────────────────
    private var navItems: List<LinearLayout>? = null
    /**
     * It is also compared against clicks to ignore re-selecting the current tab, and it never
     * holds the transaction tab because that tab opens a separate activity.
     */
    private var currentNavId: Int = R.id.nav_home_custom   // track currently active tab for animations
    private lateinit var notifPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var locPermissionLauncher: ActivityResultLauncher<String>

    // ── Double-tap back to exit ──────────────────────────
    private var backPressedTime: Long = 0L
    private var backToast: Toast? = null

    /**
     * The Boolean from the service is ignored; the UI is rebuilt from DriverLiveService's own
     * state, and the callback is posted to the UI thread because it touches views.
     */
    private val liveStateListener: (Boolean, String?) -> Unit = { _, note ->
        runOnUiThread {
            if (note != null) Toast.makeText(this, note, Toast.LENGTH_LONG).show()
            reflectOnlineUi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the window draw the system bar backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        setContentView(R.layout.activity_main)

        // Without a session the activity hands over to login and returns before any launcher,
        // listener or view is set up.
        if (!DriverSession.isLoggedIn(this)) {
            startActivity(LoginActivity.intent(this))
            finish()
            return
        }

        // Result launchers have to be registered before the activity starts, which is why both are
        // created here rather than when first needed.
        notifPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            NotificationPermissionHelper.handleResult(
                granted,
                onGranted = { NotificationPermissionHelper.registerFcmToken(lifecycleScope) },
                onDenied = { /* biarkan app tetap jalan tanpa notifikasi */ }
            )
        }

        // A grant always starts location updates; a denial clears the pending flag and shows the
        // status as offline.
        locPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (granted) {
                LocationService.start(this)
                if (pendingActivateOnGrant) {
                    pendingActivateOnGrant = false
                    activateDriverOnline()
                }
            } else {
                pendingActivateOnGrant = false
                setDriverStatus("Offline", false)
            }
        }

        // ── Back press handling ──────────────────────────
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Example: a press at t=10000 sets the timestamp and shows the toast; a second
                // press at 11500 gives 10000+2000 > 11500, so the activity finishes, while a press
                // at 12500 would only show the toast again.
                if (backPressedTime + 2000 > System.currentTimeMillis()) {
                    backToast?.cancel()
                    finish()
                } else {
                    backToast = Toast.makeText(baseContext, "Tekan sekali lagi untuk keluar", Toast.LENGTH_SHORT)
                    backToast?.show()
                }
                // Updated on both branches, so each press opens a fresh two-second window.
                backPressedTime = System.currentTimeMillis()
            }
        })

        // Toolbar elements
        tvTitle = findViewById(R.id.tv_title)
        ivLogo  = findViewById(R.id.iv_logo)
        ivBack  = findViewById(R.id.iv_back)
        layoutOnlineToggle = findViewById(R.id.layout_online_toggle)
        switchOnline = findViewById(R.id.switch_online)
        tvOnlineStatus = findViewById(R.id.tv_online_status)

        // The back arrow is only visible on the title toolbar and always returns to the home tab.
        ivBack.setOnClickListener {
            onNavItemClicked(R.id.nav_home_custom)
        }

        setupOnlineToggle()

        // Custom bottom nav
        setupCustomBottomNav()

        // Registered after the views are found, because the listener and reflectOnlineUi both
        // write to the switch and the status label.
        DriverLiveService.addStateListener(liveStateListener)
        reflectOnlineUi()

        // The extra is passed to HomeFragment only on a fresh start; a restored fragment keeps the
        // arguments it was saved with.
        val extraHomeJson = intent.getStringExtra("home_json")

        // Restore atau inisialisasi fragments
        if (savedInstanceState == null) {
            homeFragment    = HomeFragment()
            if (extraHomeJson != null && extraHomeJson.isNotBlank()) {
                homeFragment.arguments = Bundle().apply { putString("home_json", extraHomeJson) }
            }
            profileFragment = ProfileFragment()

            // Both fragments are added up front, with profile hidden, so later switches need only
            // show and hide.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, homeFragment,    TAG_HOME)
                .add(R.id.fragment_container, profileFragment, TAG_PROFILE)
                .hide(profileFragment)
                .commitAllowingStateLoss()

            activeFragment = homeFragment
            updateCustomBottomNav(R.id.nav_home_custom)
        } else {
            // On recreation the fragments are found by tag; a fallback instance is not yet added,
            // and switchFragment adds it when it becomes the target.
            homeFragment    = supportFragmentManager.findFragmentByTag(TAG_HOME)
                ?: HomeFragment()
            profileFragment = supportFragmentManager.findFragmentByTag(TAG_PROFILE)
                ?: ProfileFragment()

            // Sync bottom nav to the tab that was showing
            if (profileFragment.isAdded && !profileFragment.isHidden) currentNavId = R.id.nav_account_custom
            updateCustomBottomNav(currentNavId)
        }

        checkNotificationPermission()

        // Handle open_tab extra
        if (intent.getStringExtra("open_tab") == "home") {
            updateCustomBottomNav(R.id.nav_home_custom)
            updateToolbar(R.id.nav_home_custom)
        }

        // Initial toolbar state
        updateToolbar(currentNavId)
    }

    // ── Custom bottom nav click handler ─────────────────

    fun onNavItemClicked(itemId: Int) {
        // The transaction tab opens TripHistoryActivity instead of a fragment, so currentNavId and
        // the shown fragment stay as they were.
        if (itemId == R.id.nav_transaction_custom) {
            startActivity(Intent(this, TripHistoryActivity::class.java))
        } else if (itemId != currentNavId) {
            updateCustomBottomNav(itemId)
            updateToolbar(itemId)
            val target: Fragment? = when (itemId) {
                R.id.nav_home_custom    -> homeFragment
                R.id.nav_account_custom -> profileFragment
                else -> null
            }
            if (target != null) {
                switchFragment(target, itemId)
            }
        }
    }

    /**
     * Left-to-right order of the tabs, used only to pick the slide direction; any unknown id
     * counts as the first tab.
     */
    private fun getNavIndex(itemId: Int): Int {
        return when (itemId) {
            R.id.nav_home_custom -> 0
            R.id.nav_transaction_custom -> 1
            R.id.nav_account_custom -> 2
            else -> 0
        }
    }

    // ── Fragment switching ──────────────────────────────

    private fun switchFragment(target: Fragment, newItemId: Int) {
        // currentNavId still holds the old tab here and is updated only at the end. Example: home
        // (0) to account (2) gives 2 > 0, so the new fragment slides in from the right; account to
        // home reverses it, and equal indexes get no animation.
        val currentIndex = getNavIndex(currentNavId)
        val newIndex = getNavIndex(newItemId)

        val transaction = supportFragmentManager.beginTransaction()

        if (newIndex > currentIndex) {
            // Tab makin kanan -> Slide ke kiri
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (newIndex < currentIndex) {
            // Tab makin kiri -> Slide ke kanan
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        // Hide semua fragment, show yang target
        val fragments = listOf(homeFragment, profileFragment)

        // Every fragment other than the target is hidden, so exactly one is visible after the
        // commit.
        for (f in fragments) {
            if (f == target) {
                if (!f.isAdded) {
                    transaction.add(R.id.fragment_container, f, getTagForFragment(f))
                }
                transaction.show(f)
            } else if (f.isAdded) {
                transaction.hide(f)
            }
        }
        transaction.commitAllowingStateLoss()
        activeFragment = target
        currentNavId = newItemId
    }

    override fun onResume() {
        super.onResume()
        // A previously requested online session is restored first, so the switch and label below
        // reflect its result.
        DriverLiveService.restoreIfRequested(this)
        reflectOnlineUi()
        // Rechecked on every resume, so a permission granted in system settings leads to
        // registerFcmToken via onGranted.
        checkNotificationPermission()
    }

    // ── CUSTOM bottom nav ───────────────────────────────

    private fun setupCustomBottomNav() {
        // The list order must match getNavIndex and the index-based click wiring below.
        val items = listOf(
            findViewById<LinearLayout>(R.id.nav_home_custom),
            findViewById<LinearLayout>(R.id.nav_transaction_custom),
            findViewById<LinearLayout>(R.id.nav_account_custom)
        )

        navItems = items

        items[0].setOnClickListener { onNavItemClicked(R.id.nav_home_custom) }
        items[1].setOnClickListener { onNavItemClicked(R.id.nav_transaction_custom) }
        items[2].setOnClickListener { onNavItemClicked(R.id.nav_account_custom) }
    }

    private fun updateCustomBottomNav(activeId: Int) {
        // The three lists are read by the same index, so each position must name the item, icon
        // and label of one tab.
        val ids = listOf(R.id.nav_home_custom, R.id.nav_transaction_custom, R.id.nav_account_custom)
        val icons = listOf(R.id.iv_nav_home, R.id.iv_nav_transaction, R.id.iv_nav_account)
        val texts = listOf(R.id.tv_nav_home, R.id.tv_nav_transaction, R.id.tv_nav_account)

        // Animate the weight changes + visibility updates
        val container = findViewById<ViewGroup>(R.id.bottom_navigation_container)

        val transition = AutoTransition().apply {
            duration = 100L
            interpolator = AccelerateDecelerateInterpolator()
        }

        // Records the current layout so that the background, visibility and weight changes made in
        // the loop animate over 100 ms.
        TransitionManager.beginDelayedTransition(container, transition)

        for (i in ids.indices) {
            val isActive = ids[i] == activeId
            val item = findViewById<LinearLayout>(ids[i])
            val iconView = findViewById<ImageView>(icons[i])
            val textView = findViewById<TextView>(texts[i])
            val params = item.layoutParams as LinearLayout.LayoutParams

            if (isActive) {
                item.setBackgroundResource(R.drawable.bg_bottom_nav_item_active)
                iconView.setColorFilter(ContextCompat.getColor(this, R.color.blue_primary))
                textView.visibility = View.VISIBLE
                // Example: one active item at 1.8 and two inactive at 0.8 sum to 3.4, so the
                // active tab takes about 53% of the bar and each other tab about 23.5%.
                params.weight = 1.8f   // Lebar ditambah jadi 1.8x
            } else {
                item.setBackgroundResource(0)
                iconView.setColorFilter(ContextCompat.getColor(this, R.color.text_secondary))
                textView.visibility = View.GONE
                params.weight = 0.8f   // Lebar dikecilkan jadi 0.8x
            }

            // Assigning the params back is what makes the layout pick up the new weight.
            item.layoutParams = params
        }
    }

    // ── Notification permission ─────────────────────────

    private fun checkNotificationPermission() {
        // The helper receives the launcher registered in onCreate, so any permission prompt's
        // result ends in that launcher's callback.
        NotificationPermissionHelper.request(
            activity = this,
            launcher = notifPermissionLauncher,
            onGranted = { NotificationPermissionHelper.registerFcmToken(lifecycleScope) },
            onDenied = { /* navigasi tetap jalan */ }
        )
    }

    /**
     * The fixed tags must match those used in onCreate, since restoration finds fragments by them.
     */
    private fun getTagForFragment(f: Fragment): String {
        return when (f) {
            homeFragment -> TAG_HOME
            profileFragment -> TAG_PROFILE
            else -> "fragment_${f.hashCode()}"
        }
    }

    private fun updateToolbar(itemId: Int) {
        when (itemId) {
            R.id.nav_home_custom -> showHomeToolbar()
            R.id.nav_transaction_custom -> showTitleToolbar("Riwayat Perjalanan")
            R.id.nav_account_custom -> showTitleToolbar("Akun")
        }
    }

    /**
     * Only the home toolbar shows the online switch; other tabs hide it together with the logo.
     */
    private fun showHomeToolbar() {
        tvTitle.visibility = View.GONE
        ivLogo.visibility = View.VISIBLE
        ivBack.visibility = View.GONE
        layoutOnlineToggle.visibility = View.VISIBLE
    }

    private fun showTitleToolbar(title: String) {
        tvTitle.text = title
        tvTitle.visibility = View.VISIBLE
        ivLogo.visibility = View.GONE
        ivBack.visibility = View.VISIBLE
        layoutOnlineToggle.visibility = View.GONE
    }

    override fun onDestroy() {
        DriverLiveService.removeStateListener(liveStateListener)
        super.onDestroy()
    }

    // ── Online / offline toggle ──────────────────────────

    private fun setupOnlineToggle() {
        // Programmatic changes made while suppressSwitch is set do not reach onDriverToggle.
        switchOnline.setOnCheckedChangeListener { _, checked ->
            if (suppressSwitch) return@setOnCheckedChangeListener
            onDriverToggle(checked)
        }
    }

    private fun onDriverToggle(turnOn: Boolean) {
        if (!turnOn) {
            // Cancelling the pending location wait keeps it from starting the online session after
            // the driver has turned the switch off.
            locationWaitJob?.cancel()
            DriverLiveService.stopOffline(this)
            setDriverStatus("Offline", online = false)
            reflectOnlineUi()
            return
        }
        // The session is checked again because it may have ended since onCreate; going online
        // without one leaves for the login screen.
        if (!DriverSession.isLoggedIn(this)) {
            setDriverStatus("Perlu masuk akun", online = false)
            startActivity(LoginActivity.intent(this))
            finish()
            return
        }
        activateDriverOnline()
    }

    private fun reflectOnlineUi() {
        // The switch counts as on while the service runs or an online session has been requested.
        // Example: requested but not yet running gives a checked switch with the label
        // "Menyambung…" in the primary color.
        val on = DriverLiveService.isRunning || DriverLiveService.wasRequested(this)
        if (switchOnline.isChecked != on) {
            // Without this guard, setting isChecked would fire the listener and start or stop the
            // service again.
            suppressSwitch = true
            switchOnline.isChecked = on
            suppressSwitch = false
        }
        val label = when {
            DriverLiveService.isRunning -> "Online"
            DriverLiveService.wasRequested(this) -> "Menyambung…"
            else -> "Offline"
        }
        setDriverStatus(label, online = on)
    }

    private fun setDriverStatus(text: String, online: Boolean) {
        tvOnlineStatus.text = text
        tvOnlineStatus.setTextColor(
            ContextCompat.getColor(
                this,
                if (online) R.color.blue_primary else R.color.text_secondary
            )
        )
    }

    private fun activateDriverOnline() {
        // Only fine location is checked; without it the request goes through the launcher and
        // resumes in its callback.
        val hasFine = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        if (hasFine) {
            LocationService.start(this)
            // The label changes while waiting, but the color stays the offline one until the
            // service actually runs.
            setDriverStatus("Mencari lokasi…", online = false)
            // Runs on lifecycleScope, so the wait is cancelled if the activity is destroyed or
            // the switch is turned off. The code after withContext runs back on the main thread,
            // where it can touch views.
            locationWaitJob = lifecycleScope.launch {
                // Poll the last known location for up to 15 seconds
                val loc = withContext(Dispatchers.IO) {
                    // Checks every 500 ms for up to 15 seconds, about 30 checks; delay suspends,
                    // so a cancelled job stops between checks.
                    val giveUp = System.currentTimeMillis() + 15_000L
                    var l = LocationRepository.currentLocation.value
                    while (l == null && System.currentTimeMillis() < giveUp) {
                        delay(500); l = LocationRepository.currentLocation.value
                    }
                    l
                }
                // A null here means no fix arrived before the deadline, so the driver stays
                // offline and is told to turn on GPS.
                if (loc == null) {
                    setDriverStatus("Offline", online = false)
                    Toast.makeText(
                        this@MainActivity,
                        "Lokasi belum tersedia. Nyalakan GPS lalu coba lagi.",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    DriverLiveService.startOnline(this@MainActivity, loc.latitude, loc.longitude)
                }
                // Runs on both outcomes so the switch and label match whatever state the service
                // ended in.
                reflectOnlineUi()
            }
        } else {
            // The flag must be set before launching, since the launcher callback reads it to
            // decide whether to continue into activateDriverOnline.
            pendingActivateOnGrant = true
            locPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /** Kumpulan konstanta statis untuk MainActivity. */
    companion object {
        private const val TAG_HISTORY = "history"
        /**
         * These tags identify the fragments across recreation, so changing one breaks finding the
         * existing fragment on restore.
         */
        private const val TAG_HOME = "home"
        private const val TAG_PROFILE = "profile"
    }
}
