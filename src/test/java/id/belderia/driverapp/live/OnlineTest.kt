/*
 * Checks the online switch against the app's GPS fix and the live service. The fix flow is set
 * through reflection, so a test can hold the wait for the first fix. Each test then follows the
 * status label, isOnline, the service's notification card and DriverLiveService.isRunning. It
 * covers going online and offline, a switch turned off before any fix arrives, and a session lost
 * while online.
 */
package id.belderia.driverapp.live

import android.location.Location
import android.view.View
import android.widget.TextView
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.location.LocationRepository
import id.belderia.driverapp.ui.live.DriverLiveActivity
import id.belderia.driverapp.ui.live.DriverLiveService
import id.belderia.driverapp.ui.login.LoginActivity
import id.belderia.driverapp.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlinx.coroutines.flow.MutableStateFlow

class OnlineTest : LiveKit() {
    /** The app's last GPS fix, emptied to stand for the wait before the first one. */
    @Suppress("UNCHECKED_CAST")
    private val fix = LocationRepository::class.java.getDeclaredField("location").also { it.isAccessible = true }.get(null) as MutableStateFlow<Location?>
    private fun gps() = Location("gps").apply { latitude = -6.176; longitude = 106.828 }

    @Test
    fun mainSwitchGoesOnlineStaysVisibleAndGoesOffline() {
        val main = screen<MainActivity>().get()
        val label = main.findViewById<TextView>(R.id.tv_online_status)
        val switch = main.findViewById<View>(R.id.switch_online)
        fix.value = null
        switch.performClick()
        // With no fix yet, turning on only shows the locating text; going online waits for the fix
        // set next.
        assertEquals("Mencari lokasi…", label.text.toString())
        fix.value = gps()
        await("online") { pump(); label.text == "Online" }
        assertTrue(isOnline())
        val card = DriverLiveService.NOTIF_ID
        await("connected card") { notif(card)?.title() == "Melu Driver — Connected" }

        // Takes the card's delete intent before cancelling the card, then sends it as a swipe
        // would; while online the card has to come back.
        val swipe = notif(card)!!.deleteIntent
        nm.cancel(card)
        swipe.send()
        await("card back") { pump(); notif(card) != null }

        switch.performClick()
        await("offline") { pump(); label.text == "Offline" && !isOnline() }
        assertNull(notif(card))
        assertFalse(DriverLiveService.isRunning)
    }

    @Test
    fun switchedOffWhileWaitingForFixStaysOffline() {
        listOf({ open<MainActivity>() }, { open<DriverLiveActivity>() }).forEach { screen ->
            fix.value = null
            val switch = screen().findViewById<View>(R.id.switch_online)
            switch.performClick()
            switch.performClick()
            fix.value = gps()
            // The two taps turn the switch on and off before the fix arrives. The 30 rounds of 50
            // ms idle plus 50 ms sleep give about 1.5 s for a late service start, which must not
            // happen.
            repeat(30) { idle(50); Thread.sleep(50) }
            pump()
            assertFalse(DriverLiveService.wasRequested(app))
        }
    }

    @Test
    fun lostSessionWhileOnlineStopsTheService() {
        fix.value = gps()
        open<MainActivity>().findViewById<View>(R.id.switch_online).performClick()
        await("online") { pump(); DriverLiveService.isRunning && notif(DriverLiveService.NOTIF_ID) != null }
        DriverSession.clear(app)
        var login = false
        await("stopped, login shown", timeoutMs = 40_000) {
            pump()
            // nextStarted drains the started intents, so the flag keeps a login launch that was
            // seen on an earlier poll.
            login = login || generateSequence { nextStarted() }.any { it.component?.className == LoginActivity::class.java.name }
            login && notif(DriverLiveService.NOTIF_ID) == null
        }
        loginAs()
    }
}
