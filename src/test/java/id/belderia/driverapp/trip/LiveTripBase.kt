/*
 * Base for trip-screen tests. openTrip logs in, creates an order for driver 1 and passenger Rina
 * through the control endpoint, and brings the driver online to answer inbox offers until that
 * order is accepted. It then applies any extra steps, opens DriverLiveActivity and waits for the
 * trip state. Every created order id is recorded so that the After hook can take the driver
 * offline and cancel them. Extension helpers read a TextView's text and drag the confirm slider
 * with touch events.
 */
package id.belderia.driverapp.trip

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import id.belderia.driverapp.AppTest
import id.belderia.driverapp.R
import id.belderia.driverapp.ui.live.DriverLiveActivity
import org.junit.After

/** A passenger order accepted by seed driver 1, then DriverLiveActivity restoring it from GET active. */
abstract class LiveTripBase : AppTest() {
    /**
     * Ids of the orders created in this test, cancelled in endTrips.
     */
    private val made = mutableListOf<String>()

    @After fun endTrips() {
        api("PUT", "presence", """{"online":false}""")
        // Cancel is sent for every recorded order, whatever its state, and the responses are not
        // checked.
        made.forEach { control("POST", "orders/$it/cancel", "{}") }
    }


    /** Creates and accepts an order; [steps] are applied through the API before the screen opens. */
    fun openTrip(vararg steps: String): Pair<String, DriverLiveActivity> {
        loginAs()
        val id = control("POST", "orders", """{"driver_id":"1","passenger_name":"Rina"}""")["data"].asJsonObject["order"].asJsonObject["id"].asString
        made += id
        // Up to five rounds; a round does nothing once the order is no longer SEARCHING or when
        // the inbox holds no offer.
        repeat(5) {
            if (stub.orderStatus(id) != "SEARCHING") return@repeat
            api("PUT", "presence", """{"online":true,"lat":-6.2,"lng":106.82}""")
            val offered = api("GET", "inbox")["item"].takeIf { it.isJsonObject }?.asJsonObject
            val oid = offered?.get("order")?.asJsonObject?.get("id")?.asString ?: return@repeat
            // An offer for any other order is declined, so a later round can receive this one;
            // only the matching id is accepted.
            api("POST", "orders/$oid/respond", """{"accept":${oid == id}}""")
        }
        check(stub.orderStatus(id) == "ACCEPTED") { "order not accepted" }
        // Each step is posted to orders/{id}/{step} with the order's PIN as code;
        // openTrip("arrive"), for example, leaves the order at DRIVER_ARRIVED.
        steps.forEach { api("POST", "orders/$id/$it", """{"code":"${stub.orderPin(id)}"}""") }
        val live = open<DriverLiveActivity>()
        await("trip restored") { live.findViewById<View>(R.id.state_trip).visibility == View.VISIBLE }
        return id to live
    }

    fun DriverLiveActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Drags the confirm bar from its left edge to the end, as a finger would. */
    fun DriverLiveActivity.slide() {
        val sb = findViewById<SeekBar>(R.id.sb_confirm)
        // Down at x=2, moves to half and then full width, up at full width, all at mid height;
        // each event gets its own timestamp and is recycled after dispatch.
        listOf(MotionEvent.ACTION_DOWN to 2f, MotionEvent.ACTION_MOVE to sb.width / 2f, MotionEvent.ACTION_MOVE to sb.width.toFloat(),
            MotionEvent.ACTION_UP to sb.width.toFloat()).forEach { (a, x) ->
            val t = SystemClock.uptimeMillis()
            MotionEvent.obtain(t, t, a, x, sb.height / 2f, 0).also { sb.dispatchTouchEvent(it) }.recycle()
        }
    }
}
