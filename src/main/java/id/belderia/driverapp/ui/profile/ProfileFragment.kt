/*
 * Shows the signed-in driver's profile screen: it loads the profile and stats off the main thread,
 * binds them into the views, and lets the driver change the photo, name and phone, pick a theme,
 * or log out. Each network action runs in the view lifecycle's coroutine scope, does its blocking
 * work on Dispatchers.IO, and checks isAdded again before touching views. loadProfile is the hub.
 * Photo upload, photo delete, retry, swipe-to-refresh and the lifecycle callbacks all end by
 * calling it. Its success path fills current and loadedOnce, which the dialogs and later reloads
 * read. loadingView, errorView and scrollContent are switched so that a finished load leaves
 * either the error screen or the content showing.
 */
package id.belderia.driverapp.ui.profile

import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.local.ThemeManager
import id.belderia.driverapp.data.network.DriverProfile
import id.belderia.driverapp.data.network.DriverStatsData
import id.belderia.driverapp.ui.helper.UIHelper
import id.belderia.driverapp.ui.helper.dismissSafely
import id.belderia.driverapp.ui.history.TripHistoryActivity
import id.belderia.driverapp.ui.leaderboard.LeaderboardActivity
import id.belderia.driverapp.ui.login.LoginActivity
import id.belderia.driverapp.ui.rating.RatingActivity
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileFragment : Fragment() {

    /**
     * Internal, so other code in the same module can reach it. Its spinner also serves as the busy
     * indicator for photo delete and profile save.
     */
    internal lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var ivProfilePhoto: ImageView
    private lateinit var tvProfileName: TextView
    private lateinit var tvProfileEmail: TextView
    private lateinit var tvStatusPill: TextView
    private lateinit var tvVehicle: TextView
    private lateinit var tvRating: TextView
    private lateinit var tvMemberSince: TextView
    private lateinit var tvStatTrips: TextView
    private lateinit var tvStatDistance: TextView
    private lateinit var tvStatEarnings: TextView
    private lateinit var tvThemeValue: TextView
    private lateinit var loadingView: View
    private lateinit var errorView: View
    private lateinit var tvError: TextView
    private lateinit var scrollContent: View

    /**
     * Set only when a load succeeds. Until then, every reload from onHiddenChanged is treated as
     * an initial load with the full-screen loading view.
     */
    private var loadedOnce = false
    /**
     * Last profile received from the server, or from a successful save. The photo menu and the
     * edit dialog read it, and it stays null until the first successful load.
     */
    internal var current: DriverProfile? = null

    /**
     * Registered as a property initializer so the launcher exists before the fragment starts, as
     * the Activity Result API requires. A null uri, as when the picker is cancelled, does nothing.
     */
    private val pickImageLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> uri?.let { uploadPhoto(it) } }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_profile_content, container, false)

        ivProfilePhoto = view.findViewById(R.id.iv_profile_photo)
        tvProfileName = view.findViewById(R.id.tv_profile_name)
        tvProfileEmail = view.findViewById(R.id.tv_profile_email)
        tvStatusPill = view.findViewById(R.id.tv_status_pill)
        tvVehicle = view.findViewById(R.id.tv_vehicle)
        tvRating = view.findViewById(R.id.tv_rating)
        tvMemberSince = view.findViewById(R.id.tv_member_since)
        tvStatTrips = view.findViewById(R.id.tv_stat_trips)
        tvStatDistance = view.findViewById(R.id.tv_stat_distance)
        tvStatEarnings = view.findViewById(R.id.tv_stat_earnings)
        tvThemeValue = view.findViewById(R.id.tv_theme_value)
        loadingView = view.findViewById(R.id.loading_view)
        errorView = view.findViewById(R.id.error_view)
        tvError = view.findViewById(R.id.tv_error)
        scrollContent = view.findViewById(R.id.scroll_content)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)

        // The edit badge and the photo itself open the same menu.
        view.findViewById<View>(R.id.fl_edit_photo).setOnClickListener { showPhotoOptions() }
        view.findViewById<View>(R.id.iv_profile_photo).setOnClickListener { showPhotoOptions() }
        view.findViewById<View>(R.id.btn_edit_profile).setOnClickListener { showEditProfileDialog() }
        view.findViewById<View>(R.id.row_history).setOnClickListener {
            startActivity(android.content.Intent(requireContext(), TripHistoryActivity::class.java))
        }
        view.findViewById<View>(R.id.row_rating).setOnClickListener {
            startActivity(android.content.Intent(requireContext(), RatingActivity::class.java))
        }
        view.findViewById<View>(R.id.row_leaderboard).setOnClickListener {
            startActivity(android.content.Intent(requireContext(), LeaderboardActivity::class.java))
        }
        view.findViewById<View>(R.id.row_theme).setOnClickListener { showThemeDialog() }
        view.findViewById<View>(R.id.btn_logout).setOnClickListener { confirmLogout() }
        view.findViewById<View>(R.id.btn_retry).setOnClickListener { loadProfile(initial = true) }

        swipeRefresh.setColorSchemeResources(R.color.header_background)
        swipeRefresh.setOnRefreshListener { loadProfile(initial = false) }

        // The theme label is set before the first load so it is correct even while the profile is
        // still loading.
        updateThemeValue()
        loadProfile(initial = true)
        return view
    }

    override fun onResume() {
        super.onResume()
        updateThemeValue()
        // The first load already ran in onCreateView, so onResume only refreshes quietly once a
        // load has succeeded.
        if (loadedOnce && isAdded) loadProfile(initial = false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isAdded) {
            updateThemeValue()
            // When the fragment is shown again after a failed first load, loadedOnce is still
            // false, so the full-screen loading view is used again.
            loadProfile(initial = !loadedOnce)
        }
    }

    // region load

    internal fun loadProfile(initial: Boolean) {
        // The view may already be detached if a click or callback arrives late.
        if (!isAdded) return
        showLoading(true, initial)

        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { loadProfileResult() }
            // The fragment may have been removed while the IO call ran, and the views must not be
            // touched then.
            if (!isAdded) return@launch
            showLoading(false, initial)
            result.onSuccess { data ->
                val profile = data?.profile
                // A success without a profile object, including a null body, is shown as the error
                // screen rather than an empty profile.
                if (profile == null) {
                    showError("Data profil tidak ditemukan.")
                    return@onSuccess
                }
                loadedOnce = true
                current = profile
                bindProfile(profile)
                bindStats(data.stats)
                // A refresh that succeeds after an error screen shows the profile again.
                errorView.visibility = View.GONE
                scrollContent.visibility = View.VISIBLE
            }.onFailure { e ->
                val reason = UIHelper.filterMessage(e.message) ?: "Gagal memuat profil."
                // Safe to call here because isAdded was checked after the IO call, and the failure
                // callback runs synchronously after that check.
                val ctx = requireContext()
                // A logged-in driver still sees the content screen, filled from the stored
                // session, with the reason shown as a toast. Only a driver with no session gets
                // the error screen.
                if (DriverSession.isLoggedIn(ctx)) {
                    bindSessionFallback(reason)
                } else {
                    showError(reason)
                }
            }
        }
    }

    /**
     * Fills the views from locally stored session data when the server cannot be reached. Stats
     * show "-" and the status is always "Offline", because the session holds no live state.
     */
    private fun bindSessionFallback(message: String) {
        val ctx = context ?: return
        tvProfileName.text = DriverSession.name(ctx).orEmpty().ifBlank { "Driver" }
        tvProfileEmail.text = DriverSession.email(ctx).orEmpty().ifBlank { "-" }
        // Only the stored value "two_wheeler" maps to "Motor". Any other value, including null,
        // shows "Mobil".
        tvVehicle.text = if (DriverSession.vehicle(ctx) == "two_wheeler") "Motor" else "Mobil"
        tvStatusPill.text = "Offline"
        tvStatusPill.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(ctx, R.color.text_secondary)
        )
        tvRating.text = "Belum ada ulasan"
        tvMemberSince.visibility = View.GONE
        tvStatTrips.text = "-"
        tvStatDistance.text = "-"
        tvStatEarnings.text = "-"
        errorView.visibility = View.GONE
        loadingView.visibility = View.GONE
        scrollContent.visibility = View.VISIBLE
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
    }

    // endregion

    // region binding

    private fun bindProfile(p: DriverProfile) {
        tvProfileName.text = p.name.orEmpty().takeIf { it.isNotBlank() } ?: "-"
        tvProfileEmail.text = p.email.orEmpty().takeIf { it.isNotBlank() } ?: "-"
        // The match ignores case, so "MOTOR" shows "Motor". An unknown type is shown as the raw
        // server value, and a null type shows an empty label.
        tvVehicle.text = when (p.vehicle_type?.lowercase(Locale.US)) {
            "motor" -> "Motor"
            "mobil" -> "Mobil"
            else -> p.vehicle_type ?: ""
        }

        // Busy is checked before online, so a driver who is both shows "Sedang Bertugas".
        val (pillText, pillColor) = when {
            p.is_busy -> "Sedang Bertugas" to R.color.orange_primary
            p.is_online -> "Online" to R.color.green_primary
            else -> "Offline" to R.color.text_secondary
        }
        tvStatusPill.text = pillText
        tvStatusPill.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(requireContext(), pillColor)
        )

        // With rating 4.75 and rating_count 12 this shows "4.8 (12 ulasan)". A count of zero shows
        // the no-reviews text whatever the rating is.
        tvRating.text = if (p.rating_count > 0) {
            String.format(Locale.US, "%.1f (%d ulasan)", p.rating, p.rating_count)
        } else {
            "Belum ada ulasan"
        }

        val since = formatMemberSince(p.member_since)
        if (since != null) {
            tvMemberSince.visibility = View.VISIBLE
            tvMemberSince.text = "Bergabung sejak $since"
        } else {
            tvMemberSince.visibility = View.GONE
        }

        // These profile totals are the defaults. bindStats, called right after, may replace them.
        tvStatTrips.text = p.total_trips.toString()
        tvStatDistance.text = formatDistance(p.total_distance_m)
        tvStatEarnings.text = formatRupiah(p.total_earnings)

        if (p.photo_url.isNullOrBlank()) {
            // Clearing first stops a still-running Glide request for an earlier URL from loading
            // into the view after the placeholder is set.
            Glide.with(this).clear(ivProfilePhoto)
            ivProfilePhoto.setImageResource(R.drawable.ic_profile_placeholder)
        } else {
            Glide.with(this)
                .load(p.photo_url)
                .placeholder(R.drawable.ic_profile_placeholder)
                .error(R.drawable.ic_profile_placeholder)
                .into(ivProfilePhoto)
        }
    }

    /**
     * Trips and distance are overwritten only when the stats value is positive, so stats with
     * trips_total 0 leave the profile's total_trips, say 12, on screen. Earnings are always
     * overwritten, even with 0.
     */
    private fun bindStats(stats: DriverStatsData?) {
        if (stats == null) return
        if (stats.trips_total > 0) tvStatTrips.text = stats.trips_total.toString()
        if (stats.distance_total_m > 0) tvStatDistance.text = formatDistance(stats.distance_total_m)
        tvStatEarnings.text = formatRupiah(stats.earnings_total)
    }

    // endregion

    // region photo

    private fun showPhotoOptions() {
        if (!isAdded) return
        // Reads current, so once deletePhoto clears photo_url the menu offers only "Pilih Foto"
        // before the reload finishes.
        val hasPhoto = !current?.photo_url.isNullOrBlank()
        val options = if (hasPhoto) arrayOf("Pilih Foto Baru", "Hapus Foto") else arrayOf("Pilih Foto")
        AlertDialog.Builder(requireContext())
            .setTitle("Foto Profil")
            .setItems(options) { _, which ->
                when {
                    // Indices refer to the options array built above. Without a photo the single
                    // item is index 0, which falls to the else branch and also opens the picker.
                    hasPhoto && which == 0 -> pickImageLauncher.launch("image/*")
                    hasPhoto && which == 1 -> deletePhoto()
                    else -> pickImageLauncher.launch("image/*")
                }
            }
            .setNegativeButton("Batal", null)
            .show()
    }

    /**
     * Captures the context before launching so the toasts still have one after the await.
     */
    private fun uploadPhoto(uri: Uri) {
        val ctx = context ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // The photo is read on IO, then uploaded.
            val result = withContext(Dispatchers.IO) { uploadPhotoPayload(ctx, uri) }
                .mapCatching { (_, body) -> uploadPhotoResult(body, this@ProfileFragment).getOrThrow() }
            if (!isAdded) return@launch
            result.onSuccess {
                Toast.makeText(ctx, "Foto profil diperbarui!", Toast.LENGTH_LONG).show()
                loadProfile(initial = false)
            }.onFailure {
                // Unlike the other failure paths, this message is shown without
                // UIHelper.filterMessage.
                Toast.makeText(ctx, it.message ?: "Gagal mengunggah foto.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun deletePhoto() {
        viewLifecycleOwner.lifecycleScope.launch {
            swipeRefresh.isRefreshing = true
            val result = withContext(Dispatchers.IO) { deletePhotoResult(this@ProfileFragment) }
            // The spinner is reset before the isAdded check, so it does not stay on if the
            // fragment is detached.
            swipeRefresh.isRefreshing = false
            if (!isAdded) return@launch
            result.onSuccess {
                // Clearing the URL locally makes the photo menu correct immediately. The reload
                // that follows then rebinds everything from the server.
                current = current?.copy(photo_url = null)
                loadProfile(initial = false)
                Toast.makeText(context, "Foto profil dihapus.", Toast.LENGTH_SHORT).show()
            }.onFailure {
                val msg = UIHelper.filterMessage(it.message) ?: "Gagal menghapus foto."
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    // endregion

    // region edit profile — API dulu, baru simpan session

    private fun showEditProfileDialog() {
        val ctx = context ?: return
        // May be null before the first successful load, in which case both fields start empty.
        val p = current
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(8), dp(20), 0)
        }

        val etName = EditText(ctx).apply {
            hint = "Nama lengkap"
            setText(p?.name.orEmpty())
            setSingleLine(true)
        }
        val etPhone = EditText(ctx).apply {
            hint = "Nomor HP"
            setText(p?.phone.orEmpty())
            inputType = android.text.InputType.TYPE_CLASS_PHONE
            setSingleLine(true)
        }
        layout.addView(etName)
        layout.addView(etPhone)

        AlertDialog.Builder(ctx)
            .setTitle("Ubah Profil")
            .setView(layout)
            .setPositiveButton("Simpan") { _, _ ->
                val name = etName.text.toString().trim()
                val phone = etPhone.text.toString().trim()
                // Fields left empty count as no input. The save goes ahead if at least one field
                // has text.
                if (name.isEmpty() && phone.isEmpty()) {
                    Toast.makeText(ctx, "Tidak ada perubahan.", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                saveProfile(name, phone)
            }
            .setNegativeButton("Batal", null)
            .show()
    }

    /**
     * Per the region title, the API is called first, and the local session is updated only after
     * the server returns the saved profile.
     */
    private fun saveProfile(name: String, phone: String) {
        val body = JsonObject().apply {
            if (name.isNotEmpty()) addProperty("name", name)
            // An empty phone is sent as an explicit JSON null, while an empty name is left out of
            // the body entirely.
            addProperty("phone", phone.ifEmpty { null })
        }

        viewLifecycleOwner.lifecycleScope.launch {
            swipeRefresh.isRefreshing = true
            val result = withContext(Dispatchers.IO) { saveProfileResult(body, this@ProfileFragment) }
            swipeRefresh.isRefreshing = false
            if (!isAdded) return@launch
            result.onSuccess { updated ->
                if (updated != null) {
                    current = updated
                    val ctx = requireContext()
                    // Rewrites the session with the current token, or an empty string if none is
                    // stored, plus the id, name and email from the server. The fallback screen
                    // then shows the new values.
                    DriverSession.save(
                        ctx,
                        DriverSession.token(ctx) ?: "",
                        updated.id,
                        updated.name ?: "",
                        updated.email ?: ""
                    )
                    bindProfile(updated)
                }
                // Shown even when the server returned no profile. In that case nothing is rebound
                // and current keeps its old value.
                Toast.makeText(context, "Profil tersimpan.", Toast.LENGTH_SHORT).show()
            }.onFailure {
                val msg = UIHelper.filterMessage(it.message) ?: "Gagal menyimpan profil."
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    // endregion

    // region tema / logout

    private fun showThemeDialog() {
        val ctx = context ?: return
        val modes = arrayOf("light", "dark", "system")
        val labels = modes.map { ThemeManager.getThemeDisplay(it) }.toTypedArray()
        // indexOf gives -1 for a stored mode not in the list, and coerceAtLeast(0) then preselects
        // "light".
        val selected = modes.indexOf(ThemeManager.getThemeMode()).coerceAtLeast(0)

        AlertDialog.Builder(ctx)
            .setTitle("Tema Aplikasi")
            .setSingleChoiceItems(labels, selected) { dialog, idx ->
                ThemeManager.setThemeMode(modes[idx])
                updateThemeValue()
                dialog.dismissSafely()
            }
            .setNegativeButton("Batal", null)
            .show()
    }

    private fun updateThemeValue() {
        tvThemeValue.text = ThemeManager.getThemeDisplay()
    }

    private fun confirmLogout() {
        val ctx = context ?: return
        UIHelper.showConfirm(
            ctx,
            "Keluar Akun",
            "Apakah Anda yakin ingin keluar dari akun driver ini?",
            R.drawable.ic_logout,
            "Keluar",
            "Batal",
            { performLogout() }
        )
    }

    private fun performLogout() {
        val ctx = context ?: return
        // The logout work gets the application context, so the IO call holds no reference to the
        // fragment's activity.
        val appCtx = ctx.applicationContext ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) { performLogout(appCtx) }
            if (!isAdded) return@launch
            // The login screen is started before this activity finishes, so the task is never left
            // without a screen.
            startActivity(LoginActivity.intent(requireContext()))
            requireActivity().finish()
        }
    }

    // endregion

    // region UI helpers

    private fun showLoading(isLoading: Boolean, initial: Boolean) {
        if (!isAdded) return
        swipeRefresh.isRefreshing = isLoading
        when {
            isLoading && initial -> {
                loadingView.visibility = View.VISIBLE
                errorView.visibility = View.GONE
                scrollContent.visibility = View.GONE
            }
            !isLoading -> {
                loadingView.visibility = View.GONE
                // Keeps the error screen up after a failed refresh. The success path in
                // loadProfile hides the error itself.
                if (errorView.visibility != View.VISIBLE) {
                    scrollContent.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showError(message: String) {
        if (!isAdded) return
        swipeRefresh.isRefreshing = false
        loadingView.visibility = View.GONE
        scrollContent.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        tvError.text = message
    }

    // endregion

    // region formatting

    private fun formatRupiah(value: Long): String =
        "Rp" + NumberFormat.getNumberInstance(Locale("id", "ID")).format(value)

    /**
     * Values of 1000 and above become kilometres with one decimal, so 1500 shows "1.5 km", while
     * 999 shows "999 m".
     */
    private fun formatDistance(meters: Long): String =
        if (meters >= 1000) String.format(Locale.US, "%.1f km", meters / 1000.0)
        else "$meters m"

    /**
     * Tries the patterns from most to least specific, parsing in UTC. A ParseException is
     * swallowed by runCatching and the next pattern is tried. The return inside the lambda leaves
     * the whole function, because runCatching is inline. The result is an Indonesian month name
     * followed by the year, and null means no pattern matched.
     */
    private fun formatMemberSince(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        val patterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd")
        for (p in patterns) {
            runCatching {
                val fmt = SimpleDateFormat(p, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                val date = fmt.parse(raw)
                if (date != null) {
                    return SimpleDateFormat("MMMM yyyy", Locale("id", "ID")).format(date)
                }
            }
        }
        return null
    }

    /**
     * Truncates, so dp(20) at density 1.5 gives 30 px and dp(1) at 0.75 gives 0.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    /**
     * 401 and 413 get fixed messages. Any other code includes the raw body when it has text, so
     * code 500 with body "x" gives "Permintaan gagal (500): x".
     */
    internal fun errorMessage(code: Int, rawBody: String?): String = when (code) {
        401 -> "Sesi berakhir. Silakan masuk kembali."
        413 -> "Ukuran foto terlalu besar (maksimal 3 MB)."
        else -> "Permintaan gagal ($code)${if (rawBody.isNullOrBlank()) "" else ": $rawBody"}"
    }

    // endregion

    companion object {
        /**
         * 3 × 1024 × 1024 = 3,145,728 bytes, the limit named in the 413 message.
         */
        internal const val MAX_PHOTO_BYTES = 3 * 1024 * 1024
    }
}
