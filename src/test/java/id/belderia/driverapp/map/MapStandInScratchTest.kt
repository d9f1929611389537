package id.belderia.driverapp.map

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import id.belderia.driverapp.R
import id.belderia.driverapp.stub.MapStandIn
import id.belderia.driverapp.ui.helper.MapHelper
import id.belderia.driverapp.ui.nextorder.DriveModeActivity
import id.belderia.driverapp.ui.nextorder.PlacePickerActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlinx.coroutines.launch

@RunWith(RobolectricTestRunner::class)
class MapStandInScratchTest {
    private val srv = MockWebServer()
    private val requests = mutableListOf<String>()

    @Before fun up() {
        srv.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val p = request.path!!; synchronized(requests) { requests += p }
                val u = request.requestUrl!!
                val body = when {
                    p.contains("places/geocode") -> """{"data":{"address":"Monas","lat":-6.1754,"lng":106.8272}}"""
                    p.contains("places/reverse") -> """{"data":{"address":"Rev ${u.queryParameter("lat")},${u.queryParameter("lng")}"}}"""
                    p.contains("maps/directions") -> """{"data":{"routes":[{"path":[{"lat":-6.2001,"lng":106.8001},{"lat":-6.21,"lng":106.81},{"lat":-6.2201,"lng":106.8201}]}]}}"""
                    p.contains("drive-mode") -> """{"data":{"order_id":"o1","title":"T","origin":{"text":"A","lat":-6.20,"lng":106.80},"destination":{"text":"B","lat":-6.25,"lng":106.85},"path":[{"lat":-6.20,"lng":106.80},{"lat":-6.22,"lng":106.82},{"lat":-6.25,"lng":106.85}]}}"""
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
            }
        }
        srv.start(System.getProperty("stub.port")!!.toInt())
    }

    @After fun down() = srv.shutdown()

    private fun idleUntil(maxMs: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + maxMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10)
        }
    }

    @Test fun bareMap() {
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frag = SupportMapFragment.newInstance()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        var map: GoogleMap? = null
        frag.getMapAsync { map = it }
        idleUntil { map != null }
        val m = map!!
        val s = MapStandIn.of(act)!!
        assertSame(m, s.googleMap)
        m.uiSettings.isMapToolbarEnabled = false
        assertFalse(m.uiSettings.isMapToolbarEnabled)
        m.mapType = GoogleMap.MAP_TYPE_NORMAL
        var idles = 0; var started = 0; var finished = 0
        m.setOnCameraIdleListener { idles++ }
        m.setOnCameraMoveStartedListener { started++ }
        m.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(1.0, 2.0), 15f))
        assertEquals(LatLng(1.0, 2.0), m.cameraPosition.target); assertEquals(15f, m.cameraPosition.zoom)
        shadowOf(Looper.getMainLooper()).idle(); assertEquals(1, idles)
        m.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLng(3.0, 4.0)).zoom(18f).bearing(30f).tilt(60f).build()), 600, object : GoogleMap.CancelableCallback {
            override fun onFinish() { finished++ }; override fun onCancel() {}
        })
        assertEquals(LatLng(1.0, 2.0), m.cameraPosition.target)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals(1, finished); assertEquals(2, idles); assertEquals(2, started)
        assertEquals(30f, m.cameraPosition.bearing); assertEquals(60f, m.cameraPosition.tilt)
        val b = LatLngBounds.builder().include(LatLng(-6.2, 106.8)).include(LatLng(-6.25, 106.85)).build()
        println("view size ${frag.view?.width}x${frag.view?.height}")
        m.animateCamera(CameraUpdateFactory.newLatLngBounds(b, 120))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        println("bounds cam ${m.cameraPosition}")
        assertEquals(b.center.latitude, m.cameraPosition.target.latitude, 1e-9)

        val mk = m.addMarker(MarkerOptions().position(LatLng(0.0, 0.0)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).title("x"))!!
        val car = m.addMarker(MarkerOptions().position(LatLng(0.0, 0.0)).icon(MapHelper.bitmapDescriptorFromVector(act, R.drawable.ic_car)))!!
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, s.markers[0].icon)
        assertTrue(s.markers[1].icon is android.graphics.Bitmap)
        MapHelper.animateMarker(car, LatLng(1.0, 1.0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(LatLng(1.0, 1.0), car.position)
        car.rotation = 45f; assertEquals(45f, s.markers[1].rotation)
        assertEquals("x", mk.title)
        val pl = m.addPolyline(PolylineOptions().add(LatLng(0.0, 0.0), LatLng(1.0, 1.0)))
        assertEquals(2, pl.points.size); assertEquals(1, s.polylines.size)
        mk.remove(); assertEquals(1, s.markers.size)
        pl.remove(); assertEquals(0, s.polylines.size)
        m.clear(); assertEquals(0, s.markers.size)
    }

    @Test fun placePickerReturnsReverseOfCentre() {
        val ctl = Robolectric.buildActivity(PlacePickerActivity::class.java).setup()
        val act = ctl.get()
        idleUntil { MapStandIn.of(act) != null }
        val s = MapStandIn.of(act)!!
        assertEquals(LatLng(-6.3836, 106.833), s.camera.target)
        val tv = act.findViewById<TextView>(R.id.tv_address)
        val goTo = PlacePickerActivity::class.java.getDeclaredMethod("goTo", String::class.java).apply { isAccessible = true }
        goTo.invoke(act, "Monas")
        idleUntil { s.camera.target == LatLng(-6.1754, 106.8272) && tv.text.toString() == "Rev -6.1754,106.8272" }
        act.findViewById<android.view.View>(R.id.btn_use).performClick()
        val r = shadowOf(act).resultIntent!!
        assertEquals("Rev -6.1754,106.8272", r.getStringExtra("extra_pick_address"))
        assertEquals(-6.1754, r.getDoubleExtra("extra_pick_lat", 0.0), 1e-9)
        println("requests: $requests")
    }

    @Test fun driveModeRunsToEnd() {
        val i = Intent(org.robolectric.RuntimeEnvironment.getApplication(), DriveModeActivity::class.java).putExtra("extra_order_id", "o1")
        val act = Robolectric.buildActivity(DriveModeActivity::class.java, i).setup().get()
        idleUntil { (MapStandIn.of(act)?.markers?.size ?: 0) == 3 }
        val s = MapStandIn.of(act)!!
        assertEquals(3, s.polylines[0].points.size)
        println("cam after render ${s.camera} animating ${s.animating}")
        act.findViewById<android.view.View>(R.id.btn_start).performClick()
        idleUntil(30_000) { ShadowDialog.getLatestDialog() != null }
        assertEquals(LatLng(-6.25, 106.85), s.markers[2].position)
        println("rotation ${s.markers[2].rotation} dialog ${ShadowDialog.getLatestDialog()}")
    }

    @Test fun liveDrawsRouteAndMovesVehicle() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        id.belderia.driverapp.data.local.DriverSession.save(app, "t-1", 1L, "Budi", "")
        val act = Robolectric.buildActivity(id.belderia.driverapp.ui.live.DriverLiveActivity::class.java).setup().get()
        idleUntil { MapStandIn.of(act) != null }
        val s = MapStandIn.of(act)!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val m = id.belderia.driverapp.ui.live.DriverLiveActivity::class.java.getDeclaredMethod("drawRouteToDest", LatLng::class.java, LatLng::class.java, kotlin.coroutines.Continuation::class.java).apply { isAccessible = true }
        var done = false
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn<Any?> { c -> m.invoke(act, LatLng(-6.2, 106.8), LatLng(-6.22, 106.82), c) }
            done = true
        }
        idleUntil { done && s.polylines.isNotEmpty() }
        println("live poly ${s.polylines[0].points} markers ${s.markers.map { it.title to it.position }} cam ${s.camera} anim ${s.animating}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        println("live cam ${s.camera}")
        act.onVehicleMoved(LatLng(-6.205, 106.805))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val v = s.markers.first { it.icon is android.graphics.Bitmap }
        assertEquals(LatLng(-6.205, 106.805), v.position)
        println("vehicle rot ${v.rotation}")
    }
}
