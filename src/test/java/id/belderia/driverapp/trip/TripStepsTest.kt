/*
 * Covers each step of a restored trip on DriverLiveActivity. Sliding at pickup marks the order
 * DRIVER_ARRIVED, and the passenger PIN starts the trip. A short or wrong PIN keeps the dialog
 * open with an error. Sliding at the end shows a summary whose income and fee match the backend
 * fare and sends the rating, and cancelling with a chosen reason ends the order. Each test starts
 * from openTrip with the API steps it needs, acts through views and dialogs, then checks both the
 * screen and the backend status.
 */
package id.belderia.driverapp.trip

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import id.belderia.driverapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TripStepsTest : LiveTripBase() {

    /**
     * Fills the latest dialog's two PIN fields, the first character into one and the rest into the
     * other, then submits; "A" gives "A" and "". Returns the dialog so callers can inspect it.
     */
    private fun typePin(pin: String) = ShadowDialog.getLatestDialog().apply {
        findViewById<EditText>(R.id.et_pin_1).setText(pin.take(1))
        findViewById<EditText>(R.id.et_pin_2).setText(pin.drop(1))
        findViewById<View>(R.id.btn_pin_submit).performClick()
    }

    @Test
    fun slideConfirmsArrivalAtPickup() {
        val (id, live) = openTrip()
        assertEquals("Menuju titik jemput", live.text(R.id.tv_trip_title))
        assertEquals("Geser untuk konfirmasi kedatangan", live.text(R.id.tv_slider_label))
        live.slide()
        await("at pickup") { live.text(R.id.tv_trip_title) == "Di titik jemput" }
        assertEquals("DRIVER_ARRIVED", stub.orderStatus(id))
    }

    @Test
    fun passengerPinStartsTheTrip() {
        val (id, live) = openTrip("arrive")
        live.findViewById<View>(R.id.btn_action).performClick()
        // The real PIN is typed in lower case, and the test expects it to be accepted.
        val pin = typePin(stub.orderPin(id)!!.lowercase())
        await("ongoing") { live.text(R.id.tv_trip_title) == "Mengantar penumpang" }
        assertEquals("ONGOING", stub.orderStatus(id))
        assertFalse(pin.isShowing)
    }

    @Test
    fun shortOrWrongPinKeepsTheDialogOpen() {
        val (id, live) = openTrip("arrive")
        live.findViewById<View>(R.id.btn_action).performClick()
        // A one-character PIN leaves the second field empty, and the app's invalid-input string is
        // expected right after submit, with no wait.
        val error = typePin("A").findViewById<TextView>(R.id.tv_pin_error)
        assertEquals(live.getString(R.string.pin_dialog_invalid), error.text.toString())
        // Picks a two-character code that differs from the real PIN, whatever that PIN is.
        val wrong = if (stub.orderPin(id) == "ZZ") "YY" else "ZZ"
        val pin = typePin(wrong)
        // The server's refusal text is expected in the same error TextView, replacing the local
        // message.
        await("server refusal") { error.text.toString() == "Kode salah. Minta kode 2 karakter dari penumpang." }
        assertTrue(pin.isShowing)
        // After a refused PIN the first field is expected to be cleared.
        assertEquals("", pin.findViewById<EditText>(R.id.et_pin_1).text.toString())
        assertEquals("DRIVER_ARRIVED", stub.orderStatus(id))
    }

    @Test
    fun completingShowsEarningsAndSendsPassengerRating() {
        val (id, live) = openTrip("arrive", "start")
        // The fare is read from the backend before completion so that its formatted texts can be
        // compared with the summary.
        val fare = control("GET", "orders/$id")["data"].asJsonObject["order"].asJsonObject["fare"].asJsonObject
        live.slide()
        // Waits until the latest dialog has the summary's confirm button, since the latest dialog
        // may be null or a different one before then.
        await("summary") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_confirm_summary) != null }
        val summary = ShadowDialog.getLatestDialog()
        assertEquals(fare["net_text"].asString, summary.findViewById<TextView>(R.id.tv_total_income).text.toString())
        assertEquals(fare["app_fee_text"].asString, summary.findViewById<TextView>(R.id.tv_app_fee_value).text.toString())
        summary.findViewById<RatingBar>(R.id.rb_customer).rating = 4f
        summary.findViewById<View>(R.id.btn_confirm_summary).performClick()
        // The 4f set on the RatingBar is expected to be stored as the integer 4.
        await("rating stored") { stub.driverRating(id) == 4 }
        await("waiting again") { live.findViewById<View>(R.id.state_standby).visibility == View.VISIBLE }
        assertEquals("COMPLETED", stub.orderStatus(id))
    }

    @Test
    fun cancelBeforePickupWithReason() {
        val (id, live) = openTrip()
        live.findViewById<View>(R.id.btn_cancel_trip).performClick()
        // Item index 2 is the third reason; the assertion below expects it to be stored as
        // "Kendala di lokasi jemput".
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(2)
        await("canceled") { lastToast() == "Pesanan dibatalkan." }
        assertEquals("CANCELED", stub.orderStatus(id))
        assertEquals("Kendala di lokasi jemput", control("GET", "orders/$id")["data"].asJsonObject["order"].asJsonObject["cancellation_reason"].asString)
        // Checked without waiting: the standby state is expected to be visible as soon as the
        // cancel toast has shown.
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.state_standby).visibility)
    }
}
