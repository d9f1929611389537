/*
 * Collects a passenger name, pickup, destination and schedule, plus an optional phone and notes,
 * checks them, and posts one booking as JSON to the driver API. onCreate sends users without a
 * session to login; otherwise it binds the views and seeds the schedule. pickSchedule chains a
 * date dialog into a time dialog that rewrites scheduledAt. save checks the input, builds and
 * sends the request on the IO dispatcher, and finishes with RESULT_OK when the HTTP call succeeds.
 * The saving flag and the disabled button block a second submit while a request is running.
 */
package id.belderia.driverapp.ui.booking

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.components.LocationFieldView
import id.belderia.driverapp.ui.helper.UIHelper
import id.belderia.driverapp.ui.login.LoginActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateBookingActivity : AppCompatActivity() {

    private lateinit var locPickup: LocationFieldView
    private lateinit var locDestination: LocationFieldView
    private lateinit var etName: EditText
    private lateinit var etPhone: EditText
    private lateinit var etSchedule: EditText
    private lateinit var etNotes: EditText
    private lateinit var btnSave: MaterialButton

    /**
     * Epoch millis of the pickup time, shown through renderSchedule and sent as UTC by isoUtc.
     */
    private var scheduledAt = 0L
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_booking)
        if (!DriverSession.isLoggedIn(this)) {
            // Returns before any view is bound, so the lateinit fields and click listeners are
            // never set up.
            startActivity(LoginActivity.intent(this)); finish(); return
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        locPickup = findViewById(R.id.loc_pickup)
        locDestination = findViewById(R.id.loc_destination)
        etName = findViewById(R.id.et_passenger_name)
        etPhone = findViewById(R.id.et_phone)
        etSchedule = findViewById(R.id.et_schedule)
        etNotes = findViewById(R.id.et_notes)
        btnSave = findViewById(R.id.btn_save)

        // Default jadwal: 1 jam dari sekarang, dibulatkan ke bawah ke kelipatan 5 menit.
        scheduledAt = defaultSchedule()
        renderSchedule()
        etSchedule.setOnClickListener { pickSchedule() }
        btnSave.setOnClickListener { save() }
    }

    /**
     * Example: at 10:47:30 one hour gives 11:47:30, clearing seconds gives 11:47:00, and 47 - 47 %
     * 5 = 45 gives 11:45.
     */
    private fun defaultSchedule(): Long {
        val c = Calendar.getInstance()
        c.add(Calendar.HOUR_OF_DAY, 1)
        c.set(Calendar.SECOND, 0)
        val m = c.get(Calendar.MINUTE); c.set(Calendar.MINUTE, m - m % 5)
        return c.timeInMillis
    }

    private fun renderSchedule() {
        // The id-ID locale gives Indonesian day and month names in the displayed text.
        val fmt = SimpleDateFormat("EEEE, dd MMM yyyy • HH:mm", Locale("id", "ID"))
        etSchedule.setText(fmt.format(Date(scheduledAt)))
    }

    private fun pickSchedule() {
        // Both dialogs start from the current scheduledAt, and this one Calendar is shared, so the
        // chosen date carries into the time callback.
        val c = Calendar.getInstance().apply { timeInMillis = scheduledAt }
        DatePickerDialog(this, { _, y, mo, d ->
            c.set(Calendar.YEAR, y); c.set(Calendar.MONTH, mo); c.set(Calendar.DAY_OF_MONTH, d)
            // The time dialog opens only after a date is set. Cancelling it leaves scheduledAt
            // unchanged even though c already holds the new date. The true flag selects 24-hour
            // mode.
            TimePickerDialog(this, { _, h, min ->
                c.set(Calendar.HOUR_OF_DAY, h); c.set(Calendar.MINUTE, min); c.set(Calendar.SECOND, 0)
                scheduledAt = c.timeInMillis
                renderSchedule()
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
            .apply { datePicker.minDate = System.currentTimeMillis() - 60_000L }
            .show()
    }

    private fun save() {
        // Ignores taps while a request is running, because the flag stays true until the coroutine
        // resumes.
        if (saving) return
        val name = etName.text?.toString()?.trim().orEmpty()
        val pickup = locPickup.picked
        val dest = locDestination.picked

        if (name.length < 2) { UIHelper.toast(this, "Isi nama penumpang"); etName.requestFocus(); return }
        // A null pickup blocks saving; the message asks the user to choose from the suggestion
        // list.
        if (pickup == null) { UIHelper.toast(this, "Pilih titik jemput dari daftar saran"); locPickup.requestInputFocus(); return }
        if (dest == null) { UIHelper.toast(this, "Pilih tujuan dari daftar saran"); locDestination.requestInputFocus(); return }
        // Also catches a time that passed while the form was open.
        if (scheduledAt <= System.currentTimeMillis()) { UIHelper.toast(this, "Waktu penjemputan sudah lewat"); return }

        val phone = etPhone.text?.toString()?.trim().orEmpty()
        val notes = etNotes.text?.toString()?.trim().orEmpty()

        saving = true; btnSave.isEnabled = false; UIHelper.showLoading(this, "Menyimpan booking…")
        lifecycleScope.launch {
            // A non-2xx response or any thrown exception, such as a network error, yields false.
            val ok = withContext(Dispatchers.IO) {
                try {
                    val b = JsonObject().apply {
                        addProperty("passenger_name", name)
                        if (phone.isNotEmpty()) addProperty("phone", phone)
                        addProperty("pickup_text", pickup.address)
                        addProperty("pickup_lat", pickup.lat)
                        addProperty("pickup_lng", pickup.lng)
                        addProperty("dropoff_text", dest.address)
                        addProperty("dropoff_lat", dest.lat)
                        addProperty("dropoff_lng", dest.lng)
                        addProperty("scheduled_at", isoUtc(scheduledAt))
                        // A vehicle of "two_wheeler" maps to "motor"; any other value maps to
                        // "mobil".
                        addProperty("service_type", if (DriverSession.vehicle(this@CreateBookingActivity) == "two_wheeler") "motor" else "mobil")
                        if (notes.isNotEmpty()) addProperty("notes", notes)
                    }
                    RetrofitClient.realDriverApiService.createBooking(b).isSuccessful
                } catch (e: Exception) { false }
            }
            UIHelper.hideLoading()
            saving = false; btnSave.isEnabled = true
            // The flag and button are reset first, and UI feedback is skipped if the screen is
            // already closing.
            if (isFinishing || isDestroyed) return@launch
            if (ok) {
                UIHelper.toast(this@CreateBookingActivity, "Booking tersimpan.")
                setResult(RESULT_OK)
                finish()
            } else {
                UIHelper.toast(this@CreateBookingActivity, "Gagal menyimpan booking. Coba lagi.")
            }
        }
    }

    /** Waktu lokal → ISO UTC. */
    private fun isoUtc(localMillis: Long): String {
        // The millis are absolute, so formatting in UTC shifts the clock text. For example, 11:45
        // local in UTC+7 becomes 04:45:00.000Z.
        val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        f.timeZone = TimeZone.getTimeZone("UTC")
        return f.format(Date(localMillis))
    }
}
