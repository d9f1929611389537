package id.belderia.driverapp.live

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.widget.TextView
import com.google.gson.JsonObject
import id.belderia.driverapp.AppTest
import id.belderia.driverapp.R
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** Shared steps of the live-driver tests: services run as Android would, a GPS fix, and clean-up of the shared stub. */
abstract class LiveKit : AppTest() {
    private val orders = mutableListOf<String>()
    val nm: NotificationManager get() = app.getSystemService(NotificationManager::class.java)

    @Before
    fun driverWithGps() {
        loginAs()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = -6.176; longitude = 106.828; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
    }

    @After
    fun cleanUp() {
        orders.forEach { control("POST", "orders/$it/cancel") }
        api("PUT", "presence", """{"online":false}""")
    }

    /** A passenger order for the seed motor driver; cancelled after the test. */
    fun order(passenger: String): JsonObject =
        control("POST", "orders", """{"driver_id":1,"passenger_name":"$passenger"}""")["data"].asJsonObject["order"].asJsonObject
            .also { orders += it["id"].asString }

    fun offeredTo(id: String) = control("GET", "orders/$id")["data"].asJsonObject["offered_to"].takeUnless { it.isJsonNull }?.asLong


    fun isOnline() = api("GET", "profile")["profile"].asJsonObject["is_online"].asBoolean

    fun notif(id: Int): Notification? = shadowOf(nm).getNotification(id)
    fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    fun Notification.press(label: String) = actions.first { it.title == label }.actionIntent.send()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    val standby = R.id.tv_standby_status
}
