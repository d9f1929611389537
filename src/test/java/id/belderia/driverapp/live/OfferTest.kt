/*
 * Drives driver offers end to end. A screen goes online, and order creates an order on the stub.
 * The offer then shows as a dialog on the live screen or, with no screen in front, as a
 * notification with two actions. Each test rejects, accepts, lets the offer expire or lets the
 * countdown end, then checks the screen text and stub.orderStatus. A new order is placed only
 * after offeredTo reports the previous offer cleared and the screen is no longer answering.
 */
package id.belderia.driverapp.live

import android.app.Dialog
import android.view.View
import android.widget.TextView
import id.belderia.driverapp.R
import id.belderia.driverapp.notification.DriverOfferNotifications
import id.belderia.driverapp.ui.live.DriverLiveActivity
import id.belderia.driverapp.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class OfferTest : LiveKit() {

    /**
     * Taps the online switch, then pumps until the standby text shows and isOnline holds.
     */
    private fun onlineInLiveScreen(): DriverLiveActivity = screen<DriverLiveActivity>().get().also { a ->
        a.findViewById<View>(R.id.switch_online).performClick()
        await("online") { pump(); a.text(standby) == "Menunggu Pesanan" && isOnline() }
    }

    /** Waits for the offer dialog of this passenger's order. */
    private fun offerDialog(passenger: String): Dialog {
        await("offer for $passenger") {
            // takeIf isShowing skips an earlier dialog that was already dismissed, and startsWith
            // lets the name view carry more than the bare name.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_name)?.text?.startsWith(passenger) == true
        }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The screen drops offers that arrive before its answer to the last one has returned, so tests wait for that. */
    private fun DriverLiveActivity.answering() =
        DriverLiveActivity::class.java.getDeclaredField("showingOffer").also { it.isAccessible = true }.getBoolean(this)

    @Test
    fun offerRejectedThenAnotherAcceptedInApp() {
        val live = onlineInLiveScreen()
        val first = order("Rina")["id"].asString
        offerDialog("Rina").findViewById<View>(R.id.btn_reject).performClick()
        // Both checks matter: the offer must be gone on the stub side, and the screen's answer
        // must have returned before the next order is placed.
        await("rejected before the stub's own timeout", 5_000) { offeredTo(first) == null && !live.answering() }
        assertEquals("Menunggu Pesanan", live.text(standby))
        // Rejecting only releases this driver, so the order itself stays SEARCHING.
        assertEquals("SEARCHING", stub.orderStatus(first))
        val second = order("Dewi")
        val dialog = offerDialog("Dewi")
        assertEquals(second["amount_text"].asString, dialog.text(R.id.tv_price_val))
        dialog.findViewById<View>(R.id.btn_accept).performClick()
        await("to pickup") { live.text(R.id.tv_passenger_name) == "Dewi" }
        assertEquals("Menuju titik jemput", live.text(R.id.tv_trip_title))
        assertEquals(second["amount_text"].asString, live.text(R.id.tv_price))
        assertEquals("ACCEPTED", stub.orderStatus(second["id"].asString))
    }

    @Test
    fun acceptAfterOfferExpiredIsRefused() {
        val live = onlineInLiveScreen()
        val late = order("Sinta")["id"].asString
        val dialog = offerDialog("Sinta")
        val end = System.currentTimeMillis() + 15_000
        // Sleeps in real time, 100 ms at a time for at most 15 s, until the offer is gone while
        // its dialog is still open.
        while (offeredTo(late) != null) { check(System.currentTimeMillis() < end) { "offer never expired" }; Thread.sleep(100) }
        dialog.findViewById<View>(R.id.btn_accept).performClick()
        await("refused") { lastToast() == "Pesanan sudah tidak tersedia." }
        assertEquals("Menunggu Pesanan", live.text(standby))
        assertEquals("SEARCHING", stub.orderStatus(late))
    }

    @Test
    fun unansweredOfferIsRejectedWhenCountdownEnds() {
        val live = onlineInLiveScreen()
        val ignored = order("Bayu")["id"].asString
        val dialog = offerDialog("Bayu")
        // 10 s of idle leave 0:20 on the timer, so 20 s more run it to zero, the dialog closes and
        // the offer is closed.
        idle(10_000)
        assertEquals("0:20", dialog.text(R.id.tv_timer))
        idle(20_000)
        assertFalse(dialog.isShowing)
        assertEquals("Menunggu Pesanan", live.text(standby))
        await("offer closed") { offeredTo(ignored) == null && !live.answering() }
        order("Citra")
        offerDialog("Citra")
    }

    @Test
    fun offerAnsweredFromNotificationButtons() {
        val main = screen<MainActivity>()
        main.get().findViewById<View>(R.id.switch_online).performClick()
        await("online") { pump(); main.get().text(R.id.tv_online_status) == "Online" }
        // With no screen in front, offers arrive as notifications with Tolak and Terima actions.
        main.pause().stop()

        // Places an order, waits for its notification's two actions, runs before with the order id
        // and presses button. For Terima it also runs the live screen launch that the press
        // started. It returns once the actions are gone, which means a result notification has
        // replaced the offer.
        fun answer(passenger: String, button: String, before: (String) -> Unit = {}): String {
            val id = order(passenger)["id"].asString
            val n = DriverOfferNotifications.notificationId(id)
            await("offer notification") { notif(n)?.actions?.size == 2 }
            // The socket and the inbox poll may both ring for one offer: let the second ring land, and
            // keep the clock still while answering so no later poll rings again.
            Thread.sleep(300)
            idle(0)
            before(id)
            notif(n)!!.press(button)
            // Accept opens the live screen straight from the notification, which hands the answer on.
            val live = if (button != "Terima") null
                else screen<DriverLiveActivity>(nextStarted()!!.also { assertEquals(DriverLiveActivity::class.java.name, it.component!!.className) })
            await("result", step = 0) { notif(n)?.actions == null }
            live?.pause()?.stop()
            return id
        }
        val rejected = answer("Agus", "Tolak")
        assertEquals("Pesanan ditolak" to "Terus mencari pesanan lain.", notif(DriverOfferNotifications.notificationId(rejected))!!.let { it.title() to it.text() })
        assertNull(offeredTo(rejected))

        // The order is cancelled just before Terima is pressed, so the accept fails and the
        // notification reads as rejected, even though the live screen was still launched.
        val gone = answer("Lina", "Terima") { control("POST", "orders/$it/cancel") }
        assertEquals("Pesanan ditolak", notif(DriverOfferNotifications.notificationId(gone))!!.title())

        val taken = answer("Joko", "Terima")
        assertEquals("Pesanan diterima" to "Silakan menuju titik jemput pelanggan.", notif(DriverOfferNotifications.notificationId(taken))!!.let { it.title() to it.text() })
        // This is a second live screen start, besides the one that answer already consumed.
        assertEquals(DriverLiveActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals("ACCEPTED", stub.orderStatus(taken))
    }
}
