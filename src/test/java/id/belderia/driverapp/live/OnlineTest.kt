package id.belderia.driverapp.live

import android.view.View
import android.widget.TextView
import id.belderia.driverapp.R
import id.belderia.driverapp.ui.live.DriverLiveService
import id.belderia.driverapp.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OnlineTest : LiveKit() {

    @Test
    fun mainSwitchGoesOnlineStaysVisibleAndGoesOffline() {
        val main = screen<MainActivity>().get()
        val label = main.findViewById<TextView>(R.id.tv_online_status)
        val switch = main.findViewById<View>(R.id.switch_online)
        switch.performClick()
        assertEquals("Mencari lokasi…", label.text.toString())
        await("online") { pump(); label.text == "Online" }
        assertTrue(isOnline())
        val card = DriverLiveService.NOTIF_ID
        await("connected card") { notif(card)?.title() == "Melu Driver — Connected" }

        val swipe = notif(card)!!.deleteIntent
        nm.cancel(card)
        swipe.send()
        await("card back") { pump(); notif(card) != null }

        switch.performClick()
        await("offline") { pump(); label.text == "Offline" && !isOnline() }
        assertNull(notif(card))
        assertFalse(DriverLiveService.isRunning)
    }
}
