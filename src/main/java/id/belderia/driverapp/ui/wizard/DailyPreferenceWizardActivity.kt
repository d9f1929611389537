package id.belderia.driverapp.ui.wizard

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.slider.RangeSlider
import com.google.gson.JsonObject
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.DriverPreferences
import id.belderia.driverapp.data.network.PreferencesEnvelope
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.data.network.VehicleModel
import id.belderia.driverapp.data.network.VehicleUnit
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Response

/**
 * Flow: vehicle type, then the registered list for pribadi, the rental list for sewa, or nothing
 * for cargo. After that come achievement, distance and Melu Send, and the final step saves
 * everything in one request.
 */
class DailyPreferenceWizardActivity : AppCompatActivity() {

    // UI Components
    private lateinit var layoutProgressBar: LinearLayout
    private lateinit var vStep1: View
    private lateinit var vStep2: View
    private lateinit var vStep3: View
    private lateinit var vStep4: View
    private lateinit var containerStepContent: FrameLayout
    private lateinit var btnWizardNext: MaterialButton

    // Wizard sub-state
    private var currentStepState = 1

    // Step 1: Vehicle Type
    private var selectedVehicleType = VEHICLE_PRIBADI // "pribadi" | "sewa" | "cargo"

    // Step 2: Achievement
    private var selectedAchievement = "100 KM/5 Per Jam"

    // Step 3: Distance
    private var pickupMin = 0f
    private var pickupMax = 20f
    private var deliveryMin = 0f
    private var deliveryMax = 80f

    // Step 4: Melu Send
    private var selectedMeluSendStatus = MELU_SEND_PUNYA // "punya" | "belum"

    // Selected (or currently-being-selected) operational vehicle – sent to the backend on publish.
    private var selectedVehicle: VehicleModel? = null
    private var selectedUnitId: Long? = null
    private var selectedUnitCode: String? = null
    private var selectedUnitLabel: String? = null

    // Cached vehicle-selection data so re-entering a step doesn't refetch.
    internal var registeredUnits: List<VehicleUnit> = emptyList()
    internal var rentalUnits: List<VehicleUnit> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_preference_wizard)

        layoutProgressBar = findViewById(R.id.layout_progress_bar)
        vStep1 = findViewById(R.id.v_step_1)
        vStep2 = findViewById(R.id.v_step_2)
        vStep3 = findViewById(R.id.v_step_3)
        vStep4 = findViewById(R.id.v_step_4)
        containerStepContent = findViewById(R.id.container_step_content)
        btnWizardNext = findViewById(R.id.btn_wizard_next)

        btnWizardNext.setOnClickListener { onNextClicked() }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        })

        // Load standing preferences from the server so the wizard is pre-filled with the
        // last-saved values, then render step 1 (vehicle type).
        loadPreferencesThenRender()
    }

    // ---------- Server-backed preferences (load + pre-fill) ----------

    /**
     * Fetches the saved preferences and pre-fills the wizard before rendering step 1, so the
     * driver edits their saved standing preference instead of starting from defaults. While loading
     * (and if the fetch fails) the wizard never reaches an editable step — a failed fetch shows an
     * error with a retry button so the driver can't save over their saved choices with defaults.
     */
    private fun loadPreferencesThenRender() {
        // This runs again from the retry button. Each call blanks the content and disables Next
        // until the fetch settles.
        showPreferencesLoading()
        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                runCatching { RetrofitClient.realDriverApiService.preferences() }.getOrNull()
            }
            // A 2xx alone is not enough: the body must also carry data.preferences. A 2xx without
            // it lands in the error branch and shows its status code.
            val prefs = response?.takeIf { it.isSuccessful }?.body()?.data?.preferences
            if (prefs == null) {
                // Message priority: the server's "message" field first, then the no-connection
                // text when the call threw, then the status-code text.
                showPreferencesError(
                    response?.let { apiErrorMessage(it) }
                        ?: if (response == null) "Tidak dapat menghubungi server.\nPeriksa koneksi internet Anda lalu coba lagi."
                        else "Server tidak dapat dimuat (${response.code()}). Silakan coba lagi.",
                )
                return@launch
            }
            applyServerPreferences(prefs)
            renderStep(STEP_VEHICLE_TYPE)
        }
    }

    /** Pre-fills the wizard's state variables from the server's stored preference. */
    private fun applyServerPreferences(prefs: DriverPreferences) {
        // Unknown or missing types leave the current selection, which is "pribadi" on first load.
        prefs.operational_vehicle?.takeIf {
            it == VEHICLE_PRIBADI || it == VEHICLE_SEWA || it == VEHICLE_CARGO
        }?.let { selectedVehicleType = it }

        selectedVehicle = prefs.vehicle
        prefs.vehicle_unit?.let { unit ->
            selectedUnitId = unit.id
            selectedUnitCode = unit.code
            selectedUnitLabel = unit.plate ?: unit.vehicle?.name
        }

        // Each bound is applied on its own, even if min > max. setupStepDistance clamps them into
        // a valid order before the sliders use them.
        prefs.pickup_min_km?.let { pickupMin = it.toFloat() }
        prefs.pickup_max_km?.let { pickupMax = it.toFloat() }
        prefs.delivery_min_km?.let { deliveryMin = it.toFloat() }
        prefs.delivery_max_km?.let { deliveryMax = it.toFloat() }

        // A blank saved achievement keeps the default. An unknown non-blank value is replaced with
        // the first option in setupStepAchievement.
        prefs.daily_achievement?.takeIf { it.isNotBlank() }?.let { selectedAchievement = it }
        prefs.melu_send_status?.takeIf { it == MELU_SEND_PUNYA || it == MELU_SEND_BELUM }?.let {
            selectedMeluSendStatus = it
        }

        // Server slider bounds are used only when min >= 0 and max > min. Otherwise the current
        // bounds stay, which keeps the coerceIn ranges in setupStepDistance from ever being
        // inverted.
        prefs.slider?.pickup?.takeIf { it.min >= 0 && it.max > it.min }?.let {
            pickupSliderMin = it.min.toFloat()
            pickupSliderMax = it.max.toFloat()
        }
        prefs.slider?.delivery?.takeIf { it.min >= 0 && it.max > it.min }?.let {
            deliverySliderMin = it.min.toFloat()
            deliverySliderMax = it.max.toFloat()
        }

        // Cargo without a saved vehicle falls back to the generic cargo model.
        if (selectedVehicle == null && selectedVehicleType == VEHICLE_CARGO) {
            // This is the same placeholder onNextClicked builds for cargo. Its code "mobil_cargo"
            // is what preferencesJson sends as vehicle_code.
            selectedVehicle = VehicleModel(id = 0, code = "mobil_cargo", name = "Mobil Cargo", category = VEHICLE_CARGO)
            selectedUnitLabel = selectedUnitLabel ?: "Mobil Cargo"
        }
    }

    /** Full-bleed error shown when the saved preferences can't be loaded, so the wizard can't run on
     *  defaults and overwrite the driver's real choices. */
    private fun showPreferencesError(message: String) {
        layoutProgressBar.visibility = View.GONE
        btnWizardNext.isEnabled = false
        btnWizardNext.text = "Lanjut"
        containerStepContent.removeAllViews()
        val pad = (16 * resources.displayMetrics.density).toInt()
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, pad * 3, 0, pad * 3)
        }
        box.addView(TextView(this).apply {
            text = message
            textSize = 14f
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.text_primary))
        })
        box.addView(MaterialButton(this).apply {
            text = "Coba lagi"
            setOnClickListener { loadPreferencesThenRender() }
        }, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = pad })
        containerStepContent.addView(box)
    }

    /** Reads {"message": "..."} out of a failed response body, or null. */
    private fun apiErrorMessage(response: Response<*>?): String? =
        runCatching { JSONObject(response?.errorBody()?.string().orEmpty()).optString("message") }
            .getOrNull()?.takeIf { it.isNotBlank() }

    /** Full-bleed loading state replacing the step content before preferences are fetched, so the
     *  driver never sees (or re-saves over) defaults mid-load. */
    private fun showPreferencesLoading() {
        layoutProgressBar.visibility = View.GONE
        btnWizardNext.isEnabled = false
        btnWizardNext.text = "Memuat…"
        containerStepContent.removeAllViews()
        val pad = (16 * resources.displayMetrics.density).toInt()
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, pad * 3, 0, pad * 3)
        }
        box.addView(
            CircularProgressIndicator(this).apply {
                isIndeterminate = true
                trackThickness = (4 * resources.displayMetrics.density).toInt()
                setIndicatorColor(ContextCompat.getColor(context, R.color.blue_primary))
            },
        )
        box.addView(
            TextView(this).apply {
                text = "Memuat pengaturan terakhir…"
                textSize = 13f
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
                setPadding(0, pad, 0, 0)
            },
        )
        containerStepContent.addView(box)
    }

    private fun renderStep(stateId: Int) {
        currentStepState = stateId
        // Each step rebuilds its content view from the current state, so choices survive moving
        // back and forth between steps.
        btnWizardNext.isEnabled = true // a preference error/loading state may have disabled it
        containerStepContent.removeAllViews()
        val inflater = LayoutInflater.from(this)

        when (stateId) {
            STEP_VEHICLE_TYPE -> {
                // Step 1 hides the progress bar. The unit lists below show the bar at 1 because
                // they belong to step 1.
                layoutProgressBar.visibility = View.GONE
                btnWizardNext.text = "Lanjut"
                val view = inflater.inflate(R.layout.view_step_vehicle_type, containerStepContent, false)
                setupStepVehicleType(view)
                containerStepContent.addView(view)
            }
            STEP_ACHIEVEMENT -> {
                layoutProgressBar.visibility = View.VISIBLE
                updateProgressBar(2)
                btnWizardNext.text = "Lanjut"
                val view = inflater.inflate(R.layout.view_step_achievement, containerStepContent, false)
                setupStepAchievement(view)
                containerStepContent.addView(view)
            }
            STEP_DISTANCE -> {
                layoutProgressBar.visibility = View.VISIBLE
                updateProgressBar(3)
                btnWizardNext.text = "Lanjut"
                val view = inflater.inflate(R.layout.view_step_distance, containerStepContent, false)
                setupStepDistance(view)
                containerStepContent.addView(view)
            }
            STEP_MELU_SEND -> {
                layoutProgressBar.visibility = View.VISIBLE
                updateProgressBar(4)
                btnWizardNext.text = "Selesai & Masuk Beranda"
                val view = inflater.inflate(R.layout.view_step_melu_send, containerStepContent, false)
                setupStepMeluSend(view)
                containerStepContent.addView(view)
            }
            STEP_REGISTERED_VEHICLE -> {
                layoutProgressBar.visibility = View.VISIBLE
                updateProgressBar(1)
                btnWizardNext.text = "Lanjut"
                val view = inflater.inflate(R.layout.view_step_registered_vehicle, containerStepContent, false)
                setupStepRegisteredVehicle(view)
                containerStepContent.addView(view)
            }
            STEP_RENTAL_LIST -> {
                layoutProgressBar.visibility = View.VISIBLE
                updateProgressBar(1)
                btnWizardNext.text = "Lanjut"
                val view = inflater.inflate(R.layout.view_step_rental_list, containerStepContent, false)
                setupStepRentalList(view)
                containerStepContent.addView(view)
            }
        }
    }

    private fun updateProgressBar(activeStepCount: Int) {
        // Bars 1 to activeStepCount are filled and the rest are shown inactive.
        vStep1.setBackgroundResource(if (activeStepCount >= 1) R.drawable.bg_step_bar_active else R.drawable.bg_step_bar_inactive)
        vStep2.setBackgroundResource(if (activeStepCount >= 2) R.drawable.bg_step_bar_active else R.drawable.bg_step_bar_inactive)
        vStep3.setBackgroundResource(if (activeStepCount >= 3) R.drawable.bg_step_bar_active else R.drawable.bg_step_bar_inactive)
        vStep4.setBackgroundResource(if (activeStepCount >= 4) R.drawable.bg_step_bar_active else R.drawable.bg_step_bar_inactive)
    }

    private fun onNextClicked() {
        when (currentStepState) {
            STEP_VEHICLE_TYPE -> {
                when (selectedVehicleType) {
                    VEHICLE_SEWA -> renderStep(STEP_RENTAL_LIST)
                    VEHICLE_CARGO -> {
                        // cargo skips unit selection and uses the generic cargo model
                        selectedVehicle = VehicleModel(id = 0, code = "mobil_cargo", name = "Mobil Cargo", category = VEHICLE_CARGO)
                        // Clearing the unit id keeps vehicle_unit_id out of the saved body for
                        // cargo.
                        selectedUnitId = null
                        selectedUnitLabel = "Mobil Cargo"
                        renderStep(STEP_ACHIEVEMENT)
                    }
                    else -> renderStep(STEP_REGISTERED_VEHICLE)
                }
            }
            STEP_ACHIEVEMENT -> renderStep(STEP_DISTANCE)
            STEP_DISTANCE -> renderStep(STEP_MELU_SEND)
            // Advances only with a unit chosen from the list shown, not one left from another mode
            // while that list is still loading, failed or came back empty.
            STEP_REGISTERED_VEHICLE,
            STEP_RENTAL_LIST -> if ((if (currentStepState == STEP_RENTAL_LIST) rentalUnits else registeredUnits).any { isUnitChosen(it) }) {
                renderStep(STEP_ACHIEVEMENT)
            } else {
                Toast.makeText(this, "Pilih dulu kendaraan yang Anda pakai.", Toast.LENGTH_SHORT).show()
            }
            STEP_MELU_SEND -> finishWizard()
        }
    }

    private fun navigateBack() {
        when (currentStepState) {
            STEP_ACHIEVEMENT -> {
                // Cargo never visits a unit list, so going back from achievement returns it
                // straight to step 1.
                when (selectedVehicleType) {
                    VEHICLE_SEWA -> renderStep(STEP_RENTAL_LIST)
                    VEHICLE_PRIBADI -> renderStep(STEP_REGISTERED_VEHICLE)
                    else -> renderStep(STEP_VEHICLE_TYPE)
                }
            }
            STEP_DISTANCE -> renderStep(STEP_ACHIEVEMENT)
            STEP_MELU_SEND -> renderStep(STEP_DISTANCE)
            STEP_REGISTERED_VEHICLE,
            STEP_RENTAL_LIST -> renderStep(STEP_VEHICLE_TYPE)
            else -> finish()
        }
    }

    private fun finishWizard() {
        // A vehicle must be chosen before saving.
        val vehicle = selectedVehicle
        // Pribadi and sewa get a vehicle only by loading and selecting a unit, and cargo gets the
        // placeholder. This stops a save with no vehicle_code.
        if (vehicle == null) {
            Toast.makeText(this, "Pilih dulu kendaraan yang Anda pakai.", Toast.LENGTH_SHORT).show()
            return
        }

        // Disabled until the request returns, so repeated taps cannot send several saves.
        btnWizardNext.isEnabled = false
        btnWizardNext.text = "Menyimpan…"

        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                runCatching { RetrofitClient.realDriverApiService.updatePreferences(preferencesJson()) }.getOrNull()
            }
            val prefs = response?.takeIf { it.isSuccessful }?.body()?.data?.preferences

            if (prefs == null) {
                // Not saved – re-enable the button so the driver can retry.
                btnWizardNext.isEnabled = true
                btnWizardNext.text = "Selesai & Masuk Beranda"
                Toast.makeText(this@DailyPreferenceWizardActivity, apiErrorMessage(response) ?: "Gagal menyimpan ke server. Periksa koneksi lalu coba lagi.", Toast.LENGTH_LONG).show()
                return@launch
            }

            // Saved. Store the vehicle mode for the session and close the wizard.
            DriverSession.setVehicle(this@DailyPreferenceWizardActivity, if (vehicle.category == "motor") "two_wheeler" else "driving")
            Toast.makeText(this@DailyPreferenceWizardActivity, "Preferensi harian tersimpan.", Toast.LENGTH_SHORT).show()
            // RESULT_OK is set only after a successful save. Back or close leaves the result
            // unset.
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * The distances are sent as the raw slider floats, so a fractional value such as 12.5 is sent
     * as-is, even though the label shows whole kilometres. vehicle_code and vehicle_unit_id are
     * left out when null.
     */
    internal fun preferencesJson(): JsonObject {
        val body = JsonObject()
        body.addProperty("operational_vehicle", selectedVehicleType)
        selectedVehicle?.code?.let { body.addProperty("vehicle_code", it) }
        selectedUnitId?.let { body.addProperty("vehicle_unit_id", it) }
        body.addProperty("pickup_min_km", pickupMin)
        body.addProperty("pickup_max_km", pickupMax)
        body.addProperty("delivery_min_km", deliveryMin)
        body.addProperty("delivery_max_km", deliveryMax)
        body.addProperty("daily_achievement", selectedAchievement)
        body.addProperty("melu_send_status", selectedMeluSendStatus)
        return body
    }

    // ---------- Step 1: Vehicle Type ----------
    private fun setupStepVehicleType(view: View) {
        val itemPribadi = view.findViewById<LinearLayout>(R.id.item_opt_pribadi)
        val itemSewa = view.findViewById<LinearLayout>(R.id.item_opt_sewa)
        val itemCargo = view.findViewById<LinearLayout>(R.id.item_opt_cargo)
        val ivRadioPribadi = view.findViewById<ImageView>(R.id.iv_radio_pribadi)
        val ivRadioSewa = view.findViewById<ImageView>(R.id.iv_radio_sewa)
        val ivRadioCargo = view.findViewById<ImageView>(R.id.iv_radio_cargo)

        fun updateRadioSelection() {
            ivRadioPribadi.setImageResource(if (selectedVehicleType == VEHICLE_PRIBADI) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked)
            ivRadioSewa.setImageResource(if (selectedVehicleType == VEHICLE_SEWA) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked)
            ivRadioCargo.setImageResource(if (selectedVehicleType == VEHICLE_CARGO) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked)
        }

        itemPribadi.setOnClickListener {
            selectedVehicleType = VEHICLE_PRIBADI
            updateRadioSelection()
        }

        itemSewa.setOnClickListener {
            selectedVehicleType = VEHICLE_SEWA
            updateRadioSelection()
        }

        itemCargo.setOnClickListener {
            selectedVehicleType = VEHICLE_CARGO
            updateRadioSelection()
        }

        updateRadioSelection()
    }

    // ---------- Pilih Kendaraan (after step 1) ----------
    //
    //  * Kendaraan Terdaftar (pribadi) → the driver's own vehicle units
    //  * Pilih Sewa (sewa)             → rental units, with daily rates
    //
    // Selecting a unit is LOCAL state only (no server write) — the chosen operational vehicle is
    // then saved together with the driver's standing preferences in the final step.

    private fun setupStepRegisteredVehicle(view: View) {
        // The cache counts as filled only when non-empty. An empty cached list always triggers a
        // fresh load.
        if (registeredUnits.isNotEmpty()) {
            bindUnits(view, registeredUnits, isRental = false)
        } else {
            loadUnits(view, registered = true)
        }
    }

    private fun setupStepRentalList(view: View) {
        if (rentalUnits.isNotEmpty()) {
            bindUnits(view, rentalUnits, isRental = true)
        } else {
            loadUnits(view, registered = false)
        }
    }

    /** Loads units from the driver vehicle endpoint, then binds them into [view]. */
    internal fun loadUnits(view: View, registered: Boolean) {
        val container = view.findViewById<LinearLayout>(R.id.container_vehicle_items)
        val progress = view.findViewById<View>(R.id.progress_vehicles)
        val errorText = view.findViewById<TextView>(R.id.tv_vehicle_error)
        val retry = view.findViewById<View>(R.id.btn_vehicle_retry)

        container.removeAllViews()
        progress.visibility = View.VISIBLE
        errorText.visibility = View.GONE
        retry.visibility = View.GONE

        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                runCatching {
                    if (registered) RetrofitClient.realDriverApiService.registeredVehicles() else RetrofitClient.realDriverApiService.rentalVehicles()
                }.getOrNull()
            }
            progress.visibility = View.GONE
            // The driver has left this list meanwhile, so binding it would replace the unit chosen
            // since. The step is checked, not the view's parent: an answer can arrive before
            // renderStep has added the view.
            if (currentStepState != if (registered) STEP_REGISTERED_VEHICLE else STEP_RENTAL_LIST) return@launch

            val data = response?.takeIf { it.isSuccessful }?.body()?.data
            // A successful response with an empty list is treated like a failure. It shows the
            // message and the retry, and nothing is cached, so the next visit fetches again.
            if (data == null || data.items.isNullOrEmpty()) {
                errorText.text = if (registered) "Anda belum memiliki kendaraan terdaftar. Pilih sewa lalu tambahkan kendaraan sendiri, atau pilih kendaraan sewaan."
                                 else "Belum ada kendaraan sewa online."
                errorText.visibility = View.VISIBLE
                retry.visibility = View.VISIBLE
                retry.setOnClickListener { loadUnits(view, registered) }
                return@launch
            }

            val units = data.items
            // This must be set before bindUnits, which reads it to show or hide the note. The flag
            // is shared by both lists, so it reflects the list loaded most recently.
            unitsDummy = data.is_dummy
            if (registered) registeredUnits = units else rentalUnits = units
            bindUnits(view, units, isRental = !registered)
        }
    }

    internal fun bindUnits(view: View, rawUnits: List<VehicleUnit>, isRental: Boolean) {
        val container = view.findViewById<LinearLayout>(R.id.container_vehicle_items)
        container.removeAllViews()
        view.findViewById<TextView>(R.id.tv_vehicle_note)?.visibility = if (unitsDummy) View.VISIBLE else View.GONE

        // Drop units whose vehicle info is missing so every rendered row is fully actionable.
        val units = rawUnits.filter { it.vehicle != null }
        // Every unit lacked vehicle info. The list stays empty, no unit is preselected, and
        // nothing is cached as chosen.
        if (units.isEmpty()) {
            view.findViewById<TextView>(R.id.tv_vehicle_error)?.apply {
                text = "Data kendaraan tidak lengkap."
                visibility = View.VISIBLE
            }
            return
        }

        // Auto-select the first unit (matching selectedVehicle if already chosen) so this step is
        // always complete on its own — the driver can advance without first toggling a row.
        if (units.none { isUnitChosen(it) }) {
            // Prefer the unit whose vehicle code matches the vehicle already held, for example one
            // pre-filled from the server. Otherwise take the first row. units is non-empty here,
            // so first() cannot throw.
            val preselect = units.firstOrNull { it.vehicle?.code == selectedVehicle?.code } ?: units.first()
            selectUnit(preselect)
        }

        val inflater = layoutInflater
        for (unit in units) {
            val item = inflater.inflate(R.layout.item_vehicle_option, container, false)
            val ivRadio = item.findViewById<ImageView>(R.id.iv_vehicle_radio)
            val tvName = item.findViewById<TextView>(R.id.tv_vehicle_name)
            val tvDetail = item.findViewById<TextView>(R.id.tv_vehicle_detail)

            val v = unit.vehicle
            tvName.text = buildString {
                append(v?.name ?: unit.code)
                unit.plate?.takeIf { it.isNotBlank() }?.let { append(" • $it") }
            }
            // The daily rate appears only for rental units that have price_per_day. Other rows
            // fall back to the per-km price of their vehicle.
            tvDetail.text = if (isRental && unit.price_per_day != null) {
                // Sewa mode: daily rate is the meaningful price.
                "Sewa Rp${formatNumber(unit.price_per_day)}/hari" +
                    unit.renter_name?.takeIf { it.isNotBlank() }?.let { " • $it" }.orEmpty()
            } else if (v != null) {
                // Per-km price plus capacity (or category when no capacity label is set).
                "Rp${formatNumber(v.price_per_km)}/km • ${v.capacity_label ?: v.category}"
            } else {
                ""
            }

            ivRadio.setImageResource(if (isUnitChosen(unit)) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked)

            item.setOnClickListener {
                selectUnit(unit)
                // Refresh radios in place.
                for (i in 0 until container.childCount) {
                    units.getOrNull(i)?.let { u ->
                        container.getChildAt(i).findViewById<ImageView>(R.id.iv_vehicle_radio)
                            .setImageResource(if (isUnitChosen(u)) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked)
                    }
                }
            }

            container.addView(item)
        }
    }

    /** A unit is chosen by its id when present, else by its code. */
    private fun isUnitChosen(unit: VehicleUnit): Boolean =
        if (unit.id != null) unit.id == selectedUnitId else unit.code.isNotBlank() && unit.code == selectedUnitCode

    private fun selectUnit(unit: VehicleUnit) {
        selectedUnitId = unit.id
        selectedUnitCode = unit.code
        selectedUnitLabel = unit.plate ?: unit.vehicle?.name
        // bindUnits only passes units with a non-null vehicle, so every tap in the list replaces
        // selectedVehicle. The label prefers the plate and falls back to the vehicle name.
        unit.vehicle?.let { selectedVehicle = it }
    }

    private fun formatNumber(value: Long): String =
        NumberFormat.getNumberInstance(Locale("id", "ID")).format(value)

    // ---------- Step 2: Achievement ----------
    private fun setupStepAchievement(view: View) {
        val tvSubType = view.findViewById<TextView>(R.id.tv_sub_driver_type)
        // Derive the header from the selected operational vehicle's category, falling back to the
        // step-1 selection.
        val category = selectedVehicle?.category ?: selectedVehicleType
        // "cargo" matches both the category text and VEHICLE_CARGO. Any unmatched category reads
        // as a car driver.
        tvSubType.text = when (category) {
            "motor" -> "Driver Motor"
            "cargo", VEHICLE_CARGO -> "Driver Cargo"
            else -> "Driver Mobil"
        }

        val options = listOf(
            Triple(R.id.item_achieve_1, R.id.iv_radio_achieve_1, "100 KM/5 Per Jam"),
            Triple(R.id.item_achieve_2, R.id.iv_radio_achieve_2, "120 KM/5 Per Jam"),
            Triple(R.id.item_achieve_3, R.id.iv_radio_achieve_3, "150 KM/5 Per Jam"),
            Triple(R.id.item_achieve_4, R.id.iv_radio_achieve_4, "200 KM/8 Per Jam")
        )

        fun updateAchieveSelection() {
            options.forEach { (_, radioId, achieveText) ->
                view.findViewById<ImageView>(radioId).setImageResource(if (selectedAchievement == achieveText) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked)
            }
        }

        // If the saved achievement doesn't map to a known option, default to the first so something
        // is always selected (and the driver can advance without a prior tap).
        if (options.none { it.third == selectedAchievement }) {
            // Something is always selected here, so Next never advances with a value outside the
            // four options.
            selectedAchievement = options.first().third
        }

        options.forEach { (itemId, _, achieveText) ->
            view.findViewById<View>(itemId).setOnClickListener {
                selectedAchievement = achieveText
                updateAchieveSelection()
            }
        }

        updateAchieveSelection()
    }

    // ---------- Step 3: Distance Sliders ----------
    private fun setupStepDistance(view: View) {
        val tvPickup = view.findViewById<TextView>(R.id.tv_value_pickup)
        val tvDelivery = view.findViewById<TextView>(R.id.tv_value_delivery)
        val sliderPickup = view.findViewById<RangeSlider>(R.id.slider_pickup)
        val sliderDelivery = view.findViewById<RangeSlider>(R.id.slider_delivery)

        // Clamp the min first, then clamp the max to [new min, slider max], so max never ends up
        // below min. Example with a 0–20 range: a saved 25–30 becomes 20–20. Each coerceIn range
        // is non-inverted because the slider bounds always satisfy min < max: the defaults are 0 <
        // 20 and 0 < 100, and server bounds are accepted only when max > min.
        pickupMin = pickupMin.coerceIn(pickupSliderMin, pickupSliderMax)
        pickupMax = pickupMax.coerceIn(pickupMin, pickupSliderMax)
        deliveryMin = deliveryMin.coerceIn(deliverySliderMin, deliverySliderMax)
        deliveryMax = deliveryMax.coerceIn(deliveryMin, deliverySliderMax)

        // Pickup slider (saved bounds, clamped to the current slider range so the thumbs are valid).
        configureRange(sliderPickup, pickupSliderMin, pickupSliderMax, pickupMin, pickupMax)
        // The initial call copies the slider's actual, sorted values back into
        // pickupMin/pickupMax.
        updatePickupLabel(tvPickup, sliderPickup.values)
        sliderPickup.addOnChangeListener { slider, _, _ ->
            updatePickupLabel(tvPickup, slider.values)
        }

        // Delivery slider
        configureRange(sliderDelivery, deliverySliderMin, deliverySliderMax, deliveryMin, deliveryMax)
        updateDeliveryLabel(tvDelivery, sliderDelivery.values)
        sliderDelivery.addOnChangeListener { slider, _, _ ->
            updateDeliveryLabel(tvDelivery, slider.values)
        }
    }

    private fun updatePickupLabel(tvPickup: TextView, values: List<Float>) {
        // toInt truncates for display only: 12.7 shows as "12km", but the full 12.7 is stored. The
        // state is written back here on every change and on setup, so the saved values always
        // match the thumbs.
        val pickMinVal = values[0].toInt()
        val pickMaxVal = values[1].toInt()
        pickupMin = values[0]
        pickupMax = values[1]
        tvPickup.text = "${pickMinVal}km - ${pickMaxVal}km"
    }

    private fun updateDeliveryLabel(tvDelivery: TextView, values: List<Float>) {
        val delMinVal = values[0].toInt()
        val delMaxVal = values[1].toInt()
        deliveryMin = values[0]
        deliveryMax = values[1]
        tvDelivery.text = "${delMinVal}km - ${delMaxVal}km"
    }

    /** Configures a RangeSlider's range [effectiveMin, effectiveMax] (min at least 0, max above min)
     *  and sets its thumbs to curMin/curMax. */
    private fun configureRange(slider: RangeSlider, effectiveMin: Float, effectiveMax: Float, curMin: Float, curMax: Float) {
        val lo = effectiveMin.coerceAtLeast(0f)
        // Worked example: a negative lower bound of -5 becomes 0, and an upper bound of 0 with lo
        // 0 becomes 1. This keeps the range non-empty and never negative.
        val hi = if (effectiveMax > lo) effectiveMax else lo + 1f

        // Widen the constraints FIRST: a RangeSlider rejects any from/to that would invert its current
        // bounds, so move the bounds outward before setting the narrower final range (otherwise the new
        // range can't be applied when it lies inside the old one).
        val widerFrom = minOf(slider.valueFrom, lo)
        val widerTo = maxOf(slider.valueTo, hi)
        if (widerTo > slider.valueFrom) slider.valueTo = widerTo
        if (widerFrom < slider.valueTo) slider.valueFrom = widerFrom

        // Values inside the soon-final range, then the final bounds.
        slider.values = listOf(curMin, curMax).sorted()
        if (lo != slider.valueFrom) slider.valueFrom = lo
        if (hi != slider.valueTo) slider.valueTo = hi
    }

    // ---------- Step 4: Melu Send ----------
    private fun setupStepMeluSend(view: View) {
        val options = listOf(
            Triple(R.id.item_send_punya, R.id.iv_radio_send_punya, MELU_SEND_PUNYA),
            Triple(R.id.item_send_belum, R.id.iv_radio_send_belum, MELU_SEND_BELUM)
        )

        fun updateMeluSendSelection() {
            options.forEach { (_, radioId, status) ->
                view.findViewById<ImageView>(radioId).setImageResource(if (selectedMeluSendStatus == status) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked)
            }
        }

        options.forEach { (itemId, _, status) ->
            view.findViewById<View>(itemId).setOnClickListener {
                selectedMeluSendStatus = status
                updateMeluSendSelection()
            }
        }

        updateMeluSendSelection()
    }

    companion object {
        // Wizard sub-state constants
        private const val STEP_VEHICLE_TYPE = 1
        private const val STEP_ACHIEVEMENT = 2
        private const val STEP_DISTANCE = 3
        private const val STEP_MELU_SEND = 4
        /**
         * The unit-list sub-steps use 11 and 12 so they never collide with the visible steps 1–4.
         */
        private const val STEP_REGISTERED_VEHICLE = 11
        private const val STEP_RENTAL_LIST = 12

        private const val VEHICLE_PRIBADI = "pribadi"
        private const val VEHICLE_SEWA = "sewa"
        private const val VEHICLE_CARGO = "cargo"

        private const val MELU_SEND_PUNYA = "punya"
        private const val MELU_SEND_BELUM = "belum"

        // Fallback slider ranges used only until the server's slider bounds load (slider.pickup/delivery).
        private const val PICKUP_SLIDER_MAX = 20f
        private const val DELIVERY_SLIDER_MAX = 100f
    }

    /** True when the loaded units are placeholder data; shows the vehicle note. */
    internal var unitsDummy = false

    // Default (fallback) bounds for the slider ranges, used until the server's saved preferences
    // load (see applyServerPreferences, which overrides these from slider.pickup/delivery).
    private var pickupSliderMin = 0f
    private var pickupSliderMax = PICKUP_SLIDER_MAX
    private var deliverySliderMin = 0f
    private var deliverySliderMax = DELIVERY_SLIDER_MAX
}
