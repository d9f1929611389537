/*
 * Builds and submits a new order in one of two shapes, chosen by an intent extra: a route with
 * origin and destination, or a rental with a pickup point and a package. Each location source
 * (GPS, map picker and saved-place chips) writes into one shared target field, activeLocation,
 * which the focus listeners keep updated. Every network call runs on a main-thread scope, switches
 * to IO, and wraps the response in a Result, so server errors and exceptions end as toasts instead
 * of crashes. A successful submit passes the new order id to the payment screen and closes this
 * one.
 */
package id.belderia.driverapp.ui.nextorder

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.gson.JsonObject
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.PlaceResolvedDto
import id.belderia.driverapp.data.network.RentalPackageDto
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.data.network.SavedPlaceDto
import id.belderia.driverapp.location.LocationRepository
import id.belderia.driverapp.location.LocationService
import id.belderia.driverapp.ui.components.LocationFieldView
import id.belderia.driverapp.ui.helper.PermissionHelper
import id.belderia.driverapp.ui.helper.UIHelper
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

/**
 * Buat pesanan — satu layar yang menyesuaikan jenis:
 *  - [MODE_ROUTE] "Tambah Rute": isi alamat awal → tujuan (dari auto-complete),
 *    tekan "Buat & Lanjut ke Pembayaran" → lanjut ke layar pembayaran.
 *  - [MODE_RENTAL] "Sewa Rental": isi lokasi penjemputan + pilih paket rental.
 *
 * Lokasi bisa diisi dari "titik saat ini" (GPS), "pilih dari peta", atau
 * "alamat tersimpan" (chip).
 */
class CreateOrderActivity : AppCompatActivity() {

    companion object {
        /**
         * Holds MODE_ROUTE or MODE_RENTAL; when the extra is missing onCreate falls back to route,
         * and applyMode treats any value other than MODE_RENTAL as route.
         */
        const val EXTRA_MODE = "extra_mode"

        const val MODE_ROUTE = "mode_route"
        const val MODE_RENTAL = "mode_rental"

        /**
         * Keys used to read the picked address and coordinates from the result intent in
         * mapPickerLauncher.
         */
        const val EXTRA_PICK_ADDRESS = "extra_pick_address"
        const val EXTRA_PICK_LAT = "extra_pick_lat"
        const val EXTRA_PICK_LNG = "extra_pick_lng"
    }

    private lateinit var permissionHelper: PermissionHelper
    /**
     * SupervisorJob keeps one failed load from cancelling the other coroutines; Main.immediate
     * lets UI updates run without re-dispatch when the code is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private lateinit var tvHeaderTitle: TextView
    private lateinit var routeSection: View
    private lateinit var rentalSection: View

    private lateinit var locOrigin: LocationFieldView
    private lateinit var locDestination: LocationFieldView
    private lateinit var locPickup: LocationFieldView
    private lateinit var chipsContainer: LinearLayout
    private lateinit var pkgContainer: LinearLayout
    private lateinit var progressPkg: ProgressBar
    private lateinit var btnPrimary: MaterialButton

    private var mode = MODE_ROUTE
    /**
     * Target for every location source; when it is null, applyToActive writes into locOrigin.
     */
    private var activeLocation: LocationFieldView? = null

    private val packageItems = mutableListOf<RentalPackageDto>()
    /**
     * Cleared on every renderPackages and set only through selectPackage; submitRental refuses to
     * send while it is null or blank.
     */
    private var selectedPackageId: String? = null

    /**
     * Formats with Indonesian grouping, so 150000 prints as "150.000"; with
     * RoundingMode.UNNECESSARY a value with a fraction makes format throw ArithmeticException, so
     * only whole amounts may be passed.
     */
    private val dfRp = DecimalFormat("#,###").apply {
        roundingMode = RoundingMode.UNNECESSARY
        decimalFormatSymbols = DecimalFormatSymbols(Locale("id", "ID"))
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val mapPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != RESULT_OK) return@registerForActivityResult
            val address =
                result.data?.getStringExtra(EXTRA_PICK_ADDRESS).orEmpty()
            val lat = result.data?.getDoubleExtra(EXTRA_PICK_LAT, 0.0) ?: 0.0
            val lng = result.data?.getDoubleExtra(EXTRA_PICK_LNG, 0.0) ?: 0.0
            // Missing extras default to 0.0, so a blank address or the exact point (0.0, 0.0) is
            // treated as no result and the active field stays unchanged.
            if (address.isNotBlank() && !(lat == 0.0 && lng == 0.0)) {
                applyToActive(GeoPick(address, lat, lng))
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_order)
        // Read before bindViews and applyMode, because applyMode and the origin onPicked callback
        // both branch on mode.
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_ROUTE
        // Starts the location service as soon as fine location is granted, so the readGpsOnce that
        // is already waiting can receive a fix.
        permissionHelper = PermissionHelper.register(this) { permission, granted ->
            if (granted && permission == android.Manifest.permission.ACCESS_FINE_LOCATION) {
                LocationService.start(this)
            }
        }
        bindViews()
        // Runs after bindViews because it writes to the views bound there.
        applyMode()
    }

    override fun onDestroy() {
        // Cancelling the scope stops pending loads and submits, so their UI code does not run
        // against a destroyed activity.
        scope.cancel()
        super.onDestroy()
    }

    private fun bindViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvHeaderTitle = findViewById(R.id.tv_header_title)
        routeSection = findViewById(R.id.route_section)
        rentalSection = findViewById(R.id.rental_section)

        locOrigin = findViewById(R.id.loc_origin)
        locDestination = findViewById(R.id.loc_destination)
        locPickup = findViewById(R.id.loc_pickup)
        chipsContainer = findViewById(R.id.chips_container)
        pkgContainer = findViewById(R.id.pkg_container)
        progressPkg = findViewById(R.id.progress_pkg)
        btnPrimary = findViewById(R.id.btn_primary)

        // Fokus field mana yang sedang diisi supaya opsi lokasi menyasar
        // ke field yang benar.
        locOrigin.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) activeLocation = locOrigin
        }
        locDestination.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) activeLocation = locDestination
        }
        locPickup.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) activeLocation = locPickup
        }
        // Setelah titik awal dipilih, fokus otomatis turun ke tujuan.
        locOrigin.onPicked = {
            if (mode == MODE_ROUTE) locDestination.requestInputFocus()
        }

        // "Titik saat ini": baca GPS sekali lalu isi field yang aktif.
        findViewById<View>(R.id.row_current_location).setOnClickListener { applyCurrentLocation() }

        // "Pilih dari peta": buka layar pilih lokasi.
        findViewById<View>(R.id.row_pick_map).setOnClickListener {
            // The result comes back through mapPickerLauncher and goes to whichever field is
            // active at that moment.
            mapPickerLauncher.launch(Intent(this, PlacePickerActivity::class.java))
        }

        btnPrimary.setOnClickListener { submitOrder() }
    }

    private fun applyMode() {
        val isRental = mode == MODE_RENTAL
        tvHeaderTitle.text = if (isRental) "Sewa Rental" else "Tambah Rute"
        btnPrimary.text = if (isRental) {
            "Buat Pesanan Rental"
        } else {
            "Buat & Lanjut ke Pembayaran"
        }
        routeSection.visibility = if (isRental) View.GONE else View.VISIBLE
        rentalSection.visibility = if (isRental) View.VISIBLE else View.GONE
        // Gives the location options a target before the user has focused any field.
        activeLocation = if (isRental) locPickup else locOrigin

        // Packages are needed only for rental, but saved-place chips are loaded in both modes.
        if (isRental) loadPackages()
        loadSavedPlaces()
    }

    private fun applyToActive(pick: GeoPick) {
        (activeLocation ?: locOrigin).setPick(pick)
    }

    // ---- Alamat tersimpan ----------------------------------------------

    private fun loadSavedPlaces() {
        // Failures are dropped without a message; the chip row simply stays as it was. A
        // successful response with no body renders an empty row.
        scope.launch {
            val result: Result<List<SavedPlaceDto>> = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.driverApiService.getSavedPlaces()
                    if (resp.isSuccessful) {
                        Result.success(resp.body()?.data?.items.orEmpty())
                    } else {
                        Result.failure(RuntimeException("Gagal memuat lokasi (${resp.code()})"))
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            result.onSuccess { items -> renderChips(items) }
        }
    }

    private fun renderChips(items: List<SavedPlaceDto>) {
        // Cleared first so a repeated load replaces the chips instead of adding to them.
        chipsContainer.removeAllViews()
        items.forEach { place ->
            val chip = layoutInflater.inflate(
                R.layout.item_address_chip, chipsContainer, false
            ) as TextView
            chip.text = place.label ?: "Lokasi"
            chip.setOnClickListener {
                val lat = place.lat
                val lng = place.lng
                if (lat != null && lng != null) {
                    // A place without both coordinates does nothing when tapped; the address falls
                    // back to the label, then to an empty string.
                    applyToActive(GeoPick(place.address ?: place.label ?: "", lat, lng))
                }
            }
            chipsContainer.addView(chip)
        }
    }

    // ---- Titik saat ini ------------------------------------------------

    private fun applyCurrentLocation() {
        if (PermissionHelper.isGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationService.start(this)
        } else {
            permissionHelper.request(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                "Aplikasi butuh lokasi akurat untuk memakai titik saat ini."
            )
        }
        // Tetap coba baca lokasi sekali, apa pun status izinnya.
        readGpsOnce()
    }

    private fun readGpsOnce() {
        UIHelper.showLoading(this, "Membaca lokasi GPS...")
        scope.launch {
            // Waits up to 8 seconds for the first non-null fix; a timeout or exception yields
            // null, and the stored current value is then used instead.
            val location = withContext(Dispatchers.IO) {
                try {
                    withTimeoutOrNull(8_000L) {
                        LocationRepository.currentLocation.first { it != null }
                    }
                } catch (e: Exception) {
                    null
                }
            } ?: LocationRepository.currentLocation.value

            // With no fix at all the loading dialog is closed and the field is left unchanged.
            if (location == null) {
                UIHelper.hideLoading()
                UIHelper.toast(this@CreateOrderActivity, "Lokasi belum tersedia. Pastikan GPS aktif.")
                return@launch
            }

            // Reverse geocode untuk label alamat
            val resolved: Result<PlaceResolvedDto?> = withContext(Dispatchers.IO) {
                try {
                    // Turns the fix into a readable address; any HTTP error or exception becomes a
                    // failed Result, which is handled below.
                    val resp = RetrofitClient.driverApiService
                        .reverseGeocode(location.latitude, location.longitude)
                    if (resp.isSuccessful) {
                        Result.success(resp.body()?.data)
                    } else {
                        Result.failure(RuntimeException("reverse ${resp.code()}"))
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            // Closed once here, so both branches below run with the dialog already gone.
            UIHelper.hideLoading()

            // The fallback label uses five decimals in the default locale, so latitude -6.2000001
            // prints as "-6.20000", or "-6,20000" under an Indonesian locale.
            val coordText = "Lokasi saat ini (${"%.5f".format(location.latitude)}, " +
                "${"%.5f".format(location.longitude)})"
            // A successful call with a null body still uses coordText and the raw GPS point; each
            // missing DTO field falls back on its own.
            if (resolved.isSuccess) {
                val dto = resolved.getOrNull()
                val pick = GeoPick(
                    address = dto?.address ?: coordText,
                    lat = dto?.lat ?: location.latitude,
                    lng = dto?.lng ?: location.longitude
                )
                applyToActive(pick)
            } else {
                // Reverse geocode gagal: tetap pakai titik GPS-nya apa adanya.
                applyToActive(
                    GeoPick(coordText, location.latitude, location.longitude)
                )
            }
        }
    }

    // ---- Submit --------------------------------------------------------

    private fun submitOrder() {
        if (mode == MODE_RENTAL) submitRental() else submitRoute()
    }

    private fun submitRoute() {
        val origin = locOrigin.picked
        val destination = locDestination.picked
        // Both a picked value and non-empty text are required; the first field that fails gets
        // focus and nothing is sent.
        if (origin == null || locOrigin.isEmpty) {
            UIHelper.toast(this, "Pilih titik awal dari saran alamat (ketik lalu pilih).")
            locOrigin.requestInputFocus()
            return
        }
        if (destination == null || locDestination.isEmpty) {
            UIHelper.toast(this, "Pilih tujuan dari saran alamat (ketik lalu pilih).")
            locDestination.requestInputFocus()
            return
        }
        // Coordinates go out as JSON numbers taken from the picked values, not from the typed
        // text.
        val body = JsonObject().apply {
            addProperty("kind", "route")
            addProperty("service_type", serviceTypeJson())
            addProperty("pickup_text", origin.address)
            addProperty("pickup_lat", origin.lat)
            addProperty("pickup_lng", origin.lng)
            addProperty("dropoff_text", destination.address)
            addProperty("dropoff_lat", destination.lat)
            addProperty("dropoff_lng", destination.lng)
        }
        createOrder(body, "Menghitung jarak & membuat rute...")
    }

    /**
     * "two_wheeler" maps to "motor"; any other value, null included, maps to "mobil".
     */
    private fun serviceTypeJson(): String =
        if (DriverSession.vehicle(this) == "two_wheeler") "motor" else "mobil"

    private fun submitRental() {
        // Ketikan manual tanpa pemilihan saran tetap diterima sebagai teks bebas.
        val address = locPickup.picked?.address
            ?: locPickup.editText.text?.toString()?.trim().orEmpty()
        // A rental sends no coordinates, only the pickup text; the picked address wins over
        // whatever is typed in the field.
        if (address.isBlank()) {
            UIHelper.toast(this, "Lokasi penjemputan wajib diisi (ketik lalu pilih / pilih di peta).")
            locPickup.requestInputFocus()
            return
        }
        val pkgId = selectedPackageId
        // Also blocks submission when the selected package came from the server with a null id.
        if (pkgId.isNullOrBlank()) {
            UIHelper.toast(this, "Pilih salah satu paket rental")
            return
        }
        val body = JsonObject().apply {
            addProperty("kind", "rental")
            addProperty("service_type", serviceTypeJson())
            addProperty("pickup_text", address)
            addProperty("rental_package_id", pkgId)
        }
        createOrder(body, "Membuat pesanan rental...")
    }

    private fun loadPackages() {
        // Hidden again after the call whether it succeeded or failed.
        progressPkg.visibility = View.VISIBLE
        scope.launch {
            val result: Result<List<RentalPackageDto>> = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.driverApiService.getRentalPackages()
                    if (resp.isSuccessful) {
                        Result.success(resp.body()?.data?.packages.orEmpty())
                    } else {
                        Result.failure(RuntimeException("Gagal memuat paket (${resp.code()})"))
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            progressPkg.visibility = View.GONE
            result.onSuccess { packages ->
                packageItems.clear()
                packageItems.addAll(packages)
                renderPackages()
            }.onFailure {
                UIHelper.toast(this@CreateOrderActivity, "Gagal memuat paket rental")
            }
        }
    }

    private fun renderPackages() {
        pkgContainer.removeAllViews()
        // Old rows are removed, so any earlier selection would point at a view that no longer
        // exists.
        selectedPackageId = null
        packageItems.forEach { pkg ->
            val row = layoutInflater.inflate(
                R.layout.item_rental_package, pkgContainer, false
            )
            row.findViewById<TextView>(R.id.tv_pkg_label).text =
                pkg.label ?: "${pkg.hours} Jam"
            row.findViewById<TextView>(R.id.tv_pkg_per_hour).text =
                "Rp ${dfRp.format(pkg.price_per_hour ?: 0)} / jam"
            row.findViewById<TextView>(R.id.tv_pkg_total).text =
                "Rp ${dfRp.format(pkg.total ?: 0)}"
            row.setOnClickListener { selectPackage(pkg.id, row) }
            pkgContainer.addView(row)
        }
        // Rows are added in list order, so child 0 is the first package, which gets preselected;
        // an empty list leaves nothing selected.
        packageItems.firstOrNull()?.let { selectPackage(it.id, pkgContainer.getChildAt(0)) }
    }

    private fun selectPackage(pkgId: String?, rowView: View) {
        selectedPackageId = pkgId
        for (i in 0 until pkgContainer.childCount) {
            val row = pkgContainer.getChildAt(i)
            // The cast requires the root of item_rental_package to be a MaterialCardView; any
            // other root would throw here.
            val card = row as MaterialCardView
            // An identity check marks exactly the tapped row, even when two packages share the
            // same id.
            val isSelected = row === rowView
            card.strokeColor = ContextCompat.getColor(
                this,
                if (isSelected) R.color.chip_selected_stroke else R.color.card_border
            )
            // strokeWidth is in pixels, so the selected card gets a 2 px border and the others 1
            // px.
            card.strokeWidth = if (isSelected) 2 else 1
            row.findViewById<ImageView>(R.id.iv_pkg_radio).setImageResource(
                if (isSelected) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked
            )
        }
    }

    private fun createOrder(body: JsonObject, loadingMessage: String) {
        UIHelper.showLoading(this, loadingMessage)
        scope.launch {
            // Yields the new order's id on success; a successful response without an id is still
            // reported as invalid below.
            val result: Result<String?> = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.driverApiService.createNextOrder(body)
                    if (resp.isSuccessful) {
                        Result.success(resp.body()?.data?.id)
                    } else {
                        Result.failure(RuntimeException("Gagal membuat pesanan (${resp.code()})"))
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            // Closed before either outcome is handled, so the toast or the next screen does not
            // appear under the dialog.
            UIHelper.hideLoading()
            result.onSuccess { orderId ->
                if (orderId.isNullOrBlank()) {
                    UIHelper.toast(this@CreateOrderActivity, "Respons server tidak valid")
                    return@onSuccess
                }
                // Arahkan ke layar pembayaran untuk order yang baru dibuat.
                startActivity(
                    Intent(this@CreateOrderActivity, OrderPaymentActivity::class.java)
                        .putExtra(OrderPaymentActivity.EXTRA_ORDER_ID, orderId)
                )
                // Finishing removes the form from the back stack, so Back from payment cannot
                // resubmit the same order.
                finish()
            }.onFailure {
                // HTTP errors show text such as "Gagal membuat pesanan (422)"; network exceptions
                // show their own message, or the generic text when they have none.
                UIHelper.toast(
                    this@CreateOrderActivity,
                    it.message ?: "Gagal membuat pesanan"
                )
            }
        }
    }
}
