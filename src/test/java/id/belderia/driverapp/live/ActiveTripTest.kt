package id.belderia.driverapp.live

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import id.belderia.driverapp.R
import id.belderia.driverapp.notification.DriverOfferNotifications.cancellationNotificationId
import id.belderia.driverapp.ui.live.DriverLiveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ActiveTripTest : LiveKit() {

    /** An order the driver accepted (and moved on by [steps]) before the app was opened. */
    private fun trip(passenger: String, vararg steps: String): String {
        api("PUT", "presence", """{"online":true,"lat":-6.176,"lng":106.828}""")
        val id = order(passenger)["id"].asString
        api("POST", "orders/$id/respond", """{"accept":true}""")
        steps.forEach { api("POST", "orders/$id/$it", """{"code":"${stub.orderPin(id)}"}""") }
        api("PUT", "presence", """{"online":false}""")
        return id
    }

    private fun openLive(passenger: String) = screen<DriverLiveActivity>().also { c ->
        await("trip restored") { pump(); c.get().text(R.id.tv_passenger_name) == passenger && isOnline() }
    }

    private fun cancelRequest(order: String, reason: String) =
        control("POST", "orders/$order/cancel-request", """{"reason":"$reason"}""")["data"].asJsonObject

    @Test
    fun reopenedAppResumesOngoingTripAndGoesOnline() {
        trip("Tono", "arrive", "start")
        val live = openLive("Tono").get()
        assertEquals("Mengantar penumpang", live.text(R.id.tv_trip_title))
        assertEquals("Geser untuk Selesaikan Trip", live.text(R.id.tv_slider_label))
    }

    @Test
    fun cancelRequestDeclinedInDialogThenAcceptedFromNotification() {
        val id = trip("Wati", "arrive")
        val live = openLive("Wati")
        val first = cancelRequest(id, "Salah alamat")
        await("request dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.startsWith("Penumpang meminta membatalkan pesanan saat di titik jemput.\n\nAlasan: Salah alamat"))
        assertTrue(message, message.contains("dikembalikan ${first["refund_amount_text"].asString} setelah potongan ${first["deduction_amount_text"].asString}"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val declined = cancellationNotificationId(first["id"].asLong)
        await("declined") { notif(declined)?.title() == "Pembatalan ditolak" }
        assertEquals("DRIVER_ARRIVED", stub.orderStatus(id))

        live.pause().stop()
        val second = cancelRequest(id, "Macet")
        val n = cancellationNotificationId(second["id"].asLong)
        await("request notification") { notif(n)?.actions?.size == 2 }
        notif(n)!!.press("Terima")
        await("accepted") { notif(n)?.title() == "Pembatalan diterima" }
        assertEquals("Pesanan dibatalkan. Dana penumpang dikembalikan ${second["refund_amount_text"].asString}.", notif(n)!!.text())
        assertEquals("CANCELED", stub.orderStatus(id))
    }
}
