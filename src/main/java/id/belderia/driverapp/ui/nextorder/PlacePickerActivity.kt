/*
 * Lets the user pick a point by moving a map under a fixed center. It returns that point's
 * coordinates and an address to the caller as a RESULT_OK intent. When the map is ready it centers
 * on the device location, asking for permission first if needed. Each camera stop feeds a 500 ms
 * debounced reverse-geocode, and the answer is kept only if the camera hasn't moved since. Text of
 * 3 or more characters feeds a 1500 ms debounced autocomplete popup, and picking a suggestion
 * geocodes it and animates the camera there. The confirm button reuses lastAddress only when
 * lastAddressAt equals currentCenter; otherwise it reverse-geocodes once more before finishing.
 */
package id.belderia.driverapp.ui.nextorder

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.HandlerCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton

import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.PlaceSuggestionDto
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.helper.PermissionHelper
import id.belderia.driverapp.ui.helper.UIHelper
import id.belderia.driverapp.ui.helper.dismissSafely

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

/**
 * Layar pemilih alamat berbasis pin-di-peta: peta digeser/di-zoom untuk memilih titik,
 * lalu alamat diterjemahkan dari koordinat tengah via reverse-geocode backend.
 * Juga mendukung pencarian teks (autocomplete) yang hasilnya langsung memindahkan
 * kamera ke lokasi tersebut.
 */
class PlacePickerActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Bound in bindViews, which onCreate calls right after registering the permission callback and
     * before the map is requested.
     */
    private lateinit var etSearch: EditText
    private lateinit var ivClear: ImageView
    private lateinit var tvAddress: TextView
    private lateinit var btnMyLocation: MaterialButton

    /**
     * Null until onMapReady. Device-location and geocode results that arrive earlier return
     * without moving the camera.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Last camera target the activity knows of, set by the initial position, the camera-idle
     * listener and readDeviceLocation. reverseCurrentCenter compares against it to drop stale
     * answers, and useCurrentCenter confirms it.
     */
    private var currentCenter: LatLng? = null
    private var lastAddress: String? = null
    // The point lastAddress belongs to; "use" pairs the address only with that point.
    private var lastAddressAt: LatLng? = null
    /**
     * One main-looper handler carries both debounces. Search posts use etSearch as their token,
     * and the reverse post is tracked through reverseRunnable, so either can be cancelled without
     * touching the other.
     */
    private val searchHandler = Handler(Looper.getMainLooper())
    /**
     * Only the autocomplete coroutine is tracked, so runSearch can cancel an older query before it
     * replaces a newer list.
     */
    private var searchJob: Job? = null
    private var reverseRunnable: Runnable? = null

    // Popup saran pencarian, ditampilkan di bawah kolom pencarian.
    private var suggestionPopup: PopupWindow? = null

    // Izin lokasi — untuk menempatkan pin otomatis di lokasi perangkat saat peta siap.
    private lateinit var permissionHelper: PermissionHelper
    /**
     * Set only when centerOnDeviceLocation has to ask for permission. Any fine-location result
     * consumes it and then clears it, so a later grant from elsewhere doesn't move the pin.
     */
    private var autoCenterPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)

        permissionHelper = PermissionHelper.register(this) { permission, granted ->
            if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                if (granted) {
                    // Same start as the granted path of centerOnDeviceLocation. Without it,
                    // readDeviceLocation would likely wait out its full timeout.
                    id.belderia.driverapp.location.LocationService.start(this)
                    if (autoCenterPending) readDeviceLocation()
                } else if (autoCenterPending) {
                    tvAddress.text = "Izin lokasi ditolak — gunakan cari atau geser peta untuk memilih."
                }
                autoCenterPending = false
            }
        }

        bindViews()
        // The safe cast leaves googleMap null if the fragment isn't a SupportMapFragment, and then
        // onMapReady never runs.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mapFragment?.getMapAsync(this)
    }

    override fun onDestroy() {
        // Closes the popup and cancels the pending reverse-geocode post and the search job before
        // the activity goes away.
        dismissSuggestions()
        searchJob?.cancel()
        reverseRunnable?.let { searchHandler.removeCallbacks(it) }
        super.onDestroy()
    }

    private fun bindViews() {
        etSearch = findViewById(R.id.et_search)
        ivClear = findViewById(R.id.iv_clear)
        tvAddress = findViewById(R.id.tv_address)
        btnMyLocation = findViewById(R.id.btn_my_location)

        findViewById<View>(R.id.btn_use).setOnClickListener { useCurrentCenter() }
        btnMyLocation.setOnClickListener { centerOnDeviceLocation() }

        ivClear.setOnClickListener { clearSearch() }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the field holds text.
                ivClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                dismissSuggestions()
                // Every edit closes the popup and restarts the debounce. Typing "mal" queues
                // runSearch("mal") 1500 ms later. Typing "mall" within that window removes it and
                // queues "mall" instead. Trimming means "  ab " counts as 2 characters.
                scheduleSearch(s?.toString()?.trim().orEmpty())
            }
        })
    }

    private fun clearSearch() {
        // setText("") fires afterTextChanged, which also hides the icon, dismisses the popup and
        // cancels the queued search.
        etSearch.setText("")
        ivClear.visibility = View.GONE
        dismissSuggestions()
        etSearch.requestFocus()
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = true

        // Posisi awal peta sebelum lokasi perangkat diketahui; pin lalu dipasang
        // otomatis di lokasi perangkat via centerOnDeviceLocation() di bawah.
        val fallback = LatLng(-6.383600, 106.833000)
        // Zoom 16 here, while device and search results use 17.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(fallback, 16f))
        currentCenter = fallback

        // Saat kamera berhenti digeser (user memindahkan pin), terjemahkan alamat.
        map.setOnCameraIdleListener {
            // The final target after a drag, zoom or animation becomes the point that will be
            // confirmed.
            currentCenter = map.cameraPosition.target
            scheduleReverse(currentCenter)
        }

        // Otomatis pasang pin di lokasi perangkat.
        centerOnDeviceLocation()
    }

    /**
     * Cari lokasi saat ini lalu pasang pin tengah di sana. Dipanggil otomatis saat peta
     * siap dan dipicu ulang tombol "lokasi saya". Meminta izin lokasi dulu bila belum
     * diberikan.
     */
    private fun centerOnDeviceLocation() {
        // When the permission is already held, this skips the request and reads the location
        // straight away.
        if (PermissionHelper.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            id.belderia.driverapp.location.LocationService.start(this)
            readDeviceLocation()
        } else {
            // Marks that the permission callback should continue into readDeviceLocation or show
            // the denial text.
            autoCenterPending = true
            permissionHelper.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                "Aplikasi butuh lokasi akurat untuk menempatkan pin di lokasi perangkat."
            )
        }
    }

    private fun readDeviceLocation() {
        tvAddress.text = "Mencari lokasi perangkat…"
        lifecycleScope.launch {
            // Tunggu fix pertama dari LocationRepository, paling lama 10 detik.
            val loc = kotlinx.coroutines.withContext(Dispatchers.IO) {
                try {
                    // Waits for the first non-null location for at most 10_000 ms.
                    // withTimeoutOrNull yields null on timeout, and the elvis below then falls
                    // back to the flow's current value.
                    withTimeoutOrNull(10_000L) {
                        id.belderia.driverapp.location.LocationRepository.currentLocation.first { it != null }
                    }
                } catch (e: Exception) {
                    // Any failure while collecting is treated like a timeout, not an error shown
                    // to the user.
                    null
                }
            } ?: id.belderia.driverapp.location.LocationRepository.currentLocation.value

            if (loc == null) {
                tvAddress.text = "Lokasi perangkat tidak ditemukan — pastikan GPS aktif."
                return@launch
            }
            tvAddress.text = "Memuat alamat lokasi perangkat…"
            // Without a map the status text stays at "Memuat…" and nothing moves.
            val map = googleMap ?: return@launch
            val here = LatLng(loc.latitude, loc.longitude)
            // Set before the animation starts. When the camera goes idle, the listener overwrites
            // it with the final target and requests the address.
            currentCenter = here
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(here, 17f))
            // Reverse-geocoding ditangani onCameraIdleListener (scheduleReverse).
        }
    }

    /**
     * Converts dp to pixels and truncates. At density 2.75, dp(4) = 11 and dp(16) = 44. At density
     * 1.5, dp(1) = 1.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun dismissSuggestions() {
        // Nulling the field here means later dismiss calls and the popup's own listener find
        // nothing left to close.
        suggestionPopup?.dismissSafely()
        suggestionPopup = null
    }

    private fun scheduleSearch(query: String) {
        // Clears only the pending search (posted with etSearch as its token), so a queued
        // reverse-geocode from scheduleReverse still runs.
        searchHandler.removeCallbacksAndMessages(etSearch)
        // Queries under 3 characters also hide any old suggestions, so stale results don't stay
        // shown.
        if (query.length < 3) {
            dismissSuggestions()
            return
        }
        // The etSearch token lets the next keystroke's removeCallbacksAndMessages cancel this post
        // alone.
        HandlerCompat.postDelayed(searchHandler, { runSearch(query) }, etSearch, 1500)
    }

    /** Panel kontainer popup: latar membulat + klik ditangkap (tidak tembus). */
    private fun popupContainer(): LinearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        background = ContextCompat.getDrawable(this@PlacePickerActivity, R.drawable.bg_dropdown_suggestions)
        clipToOutline = true
        isClickable = true                 // tangkap sentuhan agar tak menembus ke peta
        setPadding(dp(4), dp(4), dp(4), dp(4))
    }

    /** Tampilkan konten sebagai popup di bawah kolom pencarian. */
    private fun showSuggestionsPopup(content: LinearLayout) {
        dismissSuggestions()
        // Width is the screen width minus 32 dp. At 1080 px and density 3 this gives 1080 - 96 =
        // 984 px.
        val pw = PopupWindow(
            content,
            resources.displayMetrics.widthPixels - dp(32),   // selebar layar dikurangi margin 16dp kiri-kanan
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Not focusable, so typing goes on in etSearch while the list is open.
            isFocusable = false            // keyboard tetap di EditText
            isOutsideTouchable = true      // sentuhan di luar → tutup
            elevation = dp(14).toFloat()
            // Clears the reference when the popup closes by any path, so a new popup isn't paired
            // with a closed one.
            setOnDismissListener { suggestionPopup = null }
        }
        suggestionPopup = pw
        // An outside touch is consumed and closes the list. Other events pass through to the rows.
        pw.setTouchInterceptor { _, ev ->
            if (ev.action == MotionEvent.ACTION_OUTSIDE) { dismissSuggestions(); true } else false
        }
        // Geser agar tepi kiri popup berada 16dp dari tepi kiri jendela.
        val loc = IntArray(2).also { etSearch.getLocationInWindow(it) }
        // Shifts the popup from the field's left edge to 16 dp from the window's left edge. With
        // the field at x = 120 px and density 2, xOff = 32 - 120 = -88.
        val xOff = dp(16) - loc[0]
        try {
            // Any exception while showing leaves no popup reference. The content is dropped
            // without a message.
            pw.showAsDropDown(etSearch, xOff, dp(8))
        } catch (e: Exception) {
            suggestionPopup = null         // gagal tampil: jangan tautkan referensi basi
        }
    }

    /** Tampilkan satu baris pesan (mis. "Mencari…", "Tidak ada hasil") sebagai popup. */
    private fun showSuggestionMessage(text: String) {
        val container = popupContainer()
        container.addView(TextView(this).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(this@PlacePickerActivity, R.color.text_secondary))
            textSize = 13f
            setPadding(dp(14), dp(12), dp(14), dp(12))
        })
        showSuggestionsPopup(container)
    }

    private fun showSuggestionList(items: List<PlaceSuggestionDto>) {
        if (items.isEmpty()) {
            showSuggestionMessage("Tidak ada hasil. Coba kata kunci lain.")
            return
        }
        val container = popupContainer()
        val dividerColor = ContextCompat.getColor(this, R.color.divider_color)
        // At most five rows are shown, whatever the backend returns.
        items.take(5).forEachIndexed { idx, s ->
            val v = LayoutInflater.from(this)
                .inflate(R.layout.item_place_suggestion, container, false)
            // Falls back to the full description when there is no main text, and to an empty
            // string when both are missing.
            v.findViewById<TextView>(R.id.tv_suggestion_main).text = s.main_text ?: s.description.orEmpty()
            val sub = s.secondary_text
            v.findViewById<TextView>(R.id.tv_suggestion_secondary).apply {
                text = sub.orEmpty()
                // Rows without secondary text collapse to one line.
                visibility = if (sub.isNullOrBlank()) View.GONE else View.VISIBLE
            }
            v.setOnClickListener {
                // Builds the text to geocode. Main "A" and secondary "B" give "A, B", and with no
                // secondary text it is just "A".
                val desc = s.description ?: listOfNotNull(s.main_text, s.secondary_text).joinToString(", ")
                dismissSuggestions()
                goTo(desc)
            }
            container.addView(v)
            // Adds dividers only between visible rows. With 7 items, rows 0..4 show and rows 0..3
            // get dividers, so 4 in total. With 3 items there are 2.
            if (idx < items.size - 1 && idx < 4) {
                container.addView(View(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(1)
                    ).apply { marginStart = dp(48); marginEnd = dp(8) }
                    setBackgroundColor(dividerColor)
                })
            }
        }
        showSuggestionsPopup(container)
    }

    private fun runSearch(query: String) {
        // Cancelling drops an in-flight result, so an older query can't overwrite the newer
        // "Mencari saran…" popup or its list.
        searchJob?.cancel()
        showSuggestionMessage("Mencari saran…")
        searchJob = lifecycleScope.launch {
            val result = kotlinx.coroutines.withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.driverApiService.getPlaceAutocomplete(query)
                    // A missing body, data or item list becomes an empty list, which shows the "no
                    // results" message rather than an error.
                    if (resp.isSuccessful) Result.success(resp.body()?.data?.items.orEmpty())
                    else Result.failure(RuntimeException("autocomplete ${resp.code()}"))
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            // Non-2xx codes and exceptions both end in the same message.
            if (result.isSuccess) showSuggestionList(result.getOrThrow())
            else showSuggestionMessage(
                "Saran tidak dapat dimuat. Pastikan backend & kunci Google (Places API) aktif."
            )
        }
    }

    /** Geocode teks lalu pindahkan kamera ke hasilnya. */
    private fun goTo(query: String) {
        // The loading indicator covers the screen until the geocode returns, and hideLoading runs
        // for both outcomes.
        UIHelper.showLoading(this, "Mencari lokasi...")
        lifecycleScope.launch {
            val result = kotlinx.coroutines.withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.driverApiService.geocodePlace(query)
                    if (resp.isSuccessful) Result.success(resp.body()?.data)
                    else Result.failure(RuntimeException("geocode ${resp.code()}"))
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            UIHelper.hideLoading()
            if (result.isSuccess) {
                // A successful response with no data ends quietly, and the camera stays put.
                val data = result.getOrNull() ?: return@launch
                val lat = data.lat
                val lng = data.lng
                if (lat != null && lng != null) {
                    val map = googleMap ?: return@launch
                    dismissSuggestions()
                    etSearch.clearFocus()
                    // Stores the address with the exact result point. It is reused on confirm only
                    // if the camera's idle target equals that point.
                    data.address?.let { lastAddress = it; lastAddressAt = LatLng(lat, lng) }
                    // After the animation, the idle listener reverse-geocodes the final target,
                    // which can replace this address.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 17f))
                }
            } else {
                UIHelper.toast(this@PlacePickerActivity, "Lokasi tidak ditemukan")
            }
        }
    }

    /** Debounce reverse-geocode saat kamera idle. */
    private fun scheduleReverse(center: LatLng?) {
        // Nothing is scheduled when there is no center.
        if (center == null) return
        // Debounce: two idle events 300 ms apart remove the first post, so only the second point
        // is reverse-geocoded.
        reverseRunnable?.let { searchHandler.removeCallbacks(it) }
        val r = Runnable { reverseCurrentCenter(center) }
        reverseRunnable = r
        searchHandler.postDelayed(r, 500)
    }

    private fun reverseCurrentCenter(center: LatLng) {
        lifecycleScope.launch {
            val result = kotlinx.coroutines.withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.driverApiService.reverseGeocode(center.latitude, center.longitude)
                    if (resp.isSuccessful) Result.success(resp.body()?.data)
                    else Result.failure(RuntimeException("reverse ${resp.code()}"))
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            // An answer for a point the camera has since left is dropped; the newer point's own
            // reverse-geocode answers for it.
            if (center != currentCenter) return@launch
            // A successful answer with a blank address leaves the text as it was, and lastAddress
            // keeps its older value.
            if (result.isSuccess) {
                val address = result.getOrNull()?.address
                if (!address.isNullOrBlank()) {
                    lastAddress = address
                    lastAddressAt = center
                    tvAddress.text = address
                }
            } else {
                // Failure replaces the text but leaves lastAddress and lastAddressAt alone. Those
                // fields still point at an older center, so confirm will geocode again.
                tvAddress.text = "Alamat tidak ditemukan — geser sedikit peta."
            }
        }
    }

    /** Konfirmasi lokasi pusat kamera dan kembalikan ke pemanggil. */
    private fun useCurrentCenter() {
        val center = currentCenter
        // currentCenter is set in onMapReady, so this branch runs only if the button is pressed
        // before the map is ready.
        if (center == null) {
            UIHelper.toast(this, "Tentukan titik terlebih dahulu")
            return
        }
        // Returns at once with a non-blank address already known for this point. Otherwise it
        // resolves one before finishing, falling back to formatted coordinates.
        val address = lastAddress
        if (!address.isNullOrBlank() && lastAddressAt == center) {
            finishWith(center, address)
            return
        }
        // Belum ada alamat → terjemahkan dulu.
        UIHelper.showLoading(this, "Menerjemahkan alamat...")
        lifecycleScope.launch {
            val result = kotlinx.coroutines.withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.driverApiService.reverseGeocode(center.latitude, center.longitude)
                    if (resp.isSuccessful) Result.success(resp.body()?.data)
                    else Result.failure(RuntimeException("reverse ${resp.code()}"))
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            // This runs whether the request failed or not, because the activity finishes either
            // way.
            UIHelper.hideLoading()
            val resolved = result.getOrNull()?.address
            // With no address, the label uses five decimals, for example "Lokasi (-6.12346,
            // 106.80001)". String.format follows the device locale, so the decimal separator can
            // be a comma.
            finishWith(center, resolved ?: "Lokasi (${"%.5f".format(center.latitude)}, ${"%.5f".format(center.longitude)})")
        }
    }

    private fun finishWith(center: LatLng, address: String) {
        // The caller reads latitude and longitude as Double extras and the address as a String
        // under CreateOrderActivity's keys.
        val data = Intent().apply {
            putExtra(CreateOrderActivity.EXTRA_PICK_LAT, center.latitude)
            putExtra(CreateOrderActivity.EXTRA_PICK_LNG, center.longitude)
            putExtra(CreateOrderActivity.EXTRA_PICK_ADDRESS, address)
        }
        // Finishing right after setResult returns the data to the activity that started this
        // screen for a result.
        setResult(RESULT_OK, data)
        finish()
    }
}
