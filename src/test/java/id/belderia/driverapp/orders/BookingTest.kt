/*
 * Exercises the driver's scheduled bookings as KOP-100002. Bookings are created straight through
 * api, then the list screen cancels or serves them, and the create form is filled from address
 * suggestions. Each test checks the screen against the stored booking read back by held. The
 * driver's live order is cancelled before and after each test so that serving is not refused as
 * busy.
 */
package id.belderia.driverapp.orders

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import id.belderia.driverapp.AppTest
import id.belderia.driverapp.R
import id.belderia.driverapp.ui.booking.BookingActivity
import id.belderia.driverapp.ui.booking.CreateBookingActivity
import id.belderia.driverapp.ui.components.LocationFieldView
import id.belderia.driverapp.ui.live.DriverLiveActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Instant
import java.util.Calendar

class BookingTest : AppTest() {
    @Before fun driver() { loginAs("KOP-100002"); freeDriver() }
    @After fun release() = freeDriver()

    /**
     * Posts a car booking between fixed Monas and Blok M coordinates, scheduled 7200 s (two hours)
     * ahead so it is still in the future, and returns its numeric id.
     */
    private fun book(name: String) = api("POST", "bookings", """{"passenger_name":"$name","pickup_text":"Monas","pickup_lat":-6.1754,""" +
        """"pickup_lng":106.8272,"dropoff_text":"Blok M","dropoff_lat":-6.2443,"dropoff_lng":106.7993,"scheduled_at":"${Instant.now().plusSeconds(7200)}","service_type":"mobil"}""")
        .asJsonObject["id"].asLong

    /**
     * Looks the booking up by passenger name among the first 50 returned, and gives null when it
     * is not there, as for a booking that was never saved.
     */
    private fun held(name: String) = api("GET", "bookings?limit=50")!!.asJsonObject["items"].asJsonArray.map { it.asJsonObject }
        .firstOrNull { it["passenger_name"].asString == name }

    /**
     * Only rows the RecyclerView has laid out are searched, so a missing row gives null rather
     * than failing.
     */
    private fun BookingActivity.row(name: String) = findViewById<RecyclerView>(R.id.rv_bookings).children
        .firstOrNull { it.findViewById<TextView>(R.id.tv_passenger).text == name }

    private fun confirm(title: String) = ShadowDialog.getLatestDialog().run {
        assertEquals(title, findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        findViewById<View>(R.id.btn_dialog_positive).performClick()
    }

    @Test
    fun cancelAndServeBookings() {
        book("Ani Dilayani"); book("Budi Batal")
        val list = open<BookingActivity>()
        await("list") { list.row("Budi Batal") != null && list.row("Ani Dilayani") != null }
        list.row("Budi Batal")!!.findViewById<View>(R.id.btn_cancel_booking).performClick()
        confirm("Batalkan booking?")
        // Cancelling shows a toast and drops the row from the list, and the stored status becomes
        // canceled.
        await("cancelled") { lastToast() == "Booking dibatalkan." && list.row("Budi Batal") == null }
        assertEquals("canceled", held("Budi Batal")!!["status"].asString)

        list.row("Ani Dilayani")!!.findViewById<View>(R.id.btn_serve_booking).performClick()
        confirm("Mulai booking?")
        // Serving opens the live screen and closes the list. The active trip then has the served
        // booking's passenger, is already ACCEPTED, and is the order the booking points at.
        started(DriverLiveActivity::class.java)
        assertTrue(list.isFinishing)
        val trip = api("GET", "active")!!.asJsonObject["item"].asJsonObject
        assertEquals("Ani Dilayani", trip["passenger"].asJsonObject["name"].asString)
        assertEquals("ACCEPTED", trip["order"].asJsonObject["status"].asString)
        assertEquals(trip["order"].asJsonObject["id"], held("Ani Dilayani")!!["order_id"])
    }

    @Test
    fun tabTappedDuringLoadStillLoads() {
        // Cancelled here because the test expects this booking to appear only once the all filter
        // has been tapped.
        api("POST", "bookings/${book("Eka Batal")}/cancel")
        // The tab is tapped inside stub.holding, while the first load has not yet returned; the
        // later load must still show the row.
        val list = stub.holding { open<BookingActivity>().also { it.findViewById<View>(R.id.filter_all).performClick() } }
        await("all tab") { list.row("Eka Batal") != null }
    }

    @Test
    fun createBookingFromSuggestions() {
        val list = open<BookingActivity>()
        list.findViewById<View>(R.id.fab_create_booking).performClick()
        val request = started(CreateBookingActivity::class.java)
        val form = Robolectric.buildActivity(CreateBookingActivity::class.java, request).setup().get()
        form.findViewById<EditText>(R.id.et_passenger_name).setText("Citra Baru")
        // Picking a suggestion stores the full place label, and the saved booking keeps that label
        // rather than the typed text.
        pick(form.findViewById(R.id.loc_pickup), "Monas")
        pick(form.findViewById(R.id.loc_destination), "Blok M")
        form.findViewById<View>(R.id.btn_save).performClick()
        await("saved") { lastToast() == "Booking tersimpan." }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val b = held("Citra Baru")!!
        assertEquals("Monumen Nasional (Monas), Gambir, Jakarta Pusat", b["pickup_text"].asString)
        assertEquals(-6.2443, b["dropoff"].asJsonObject["lat"].asDouble, 1e-9)
        // Feeding RESULT_OK back to the list makes it reload and show the new row.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null)
        await("list reloaded") { list.row("Citra Baru") != null }
    }

    @Test
    fun bookingNeedsPickedPlacesAndFutureTime() {
        val form = open<CreateBookingActivity>()
        form.findViewById<EditText>(R.id.et_passenger_name).setText("Dedi Lewat")
        form.findViewById<LocationFieldView>(R.id.loc_pickup).editText.setText("Monas")
        // Text typed without picking a suggestion is refused.
        form.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("Pilih titik jemput dari daftar saran", lastToast())

        pick(form.findViewById(R.id.loc_pickup), "Monas")
        pick(form.findViewById(R.id.loc_destination), "Blok M")
        form.findViewById<View>(R.id.et_schedule).performClick()
        val now = Calendar.getInstance()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH]); getButton(BUTTON_POSITIVE).performClick(); idle()
        }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(0, 0); getButton(BUTTON_POSITIVE).performClick(); idle() }
        form.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("Waktu penjemputan sudah lewat", lastToast())
        assertEquals(null, held("Dedi Lewat"))
    }
}
