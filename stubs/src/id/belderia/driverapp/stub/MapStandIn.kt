/*
 * MapStandIn: a plain stand-in for the Google Maps renderer, for Robolectric runs only. It draws
 * nothing. Robolectric has no Google Play services, so a real SupportMapFragment never calls
 * onMapReady. ShadowSupportMapFragment (registered in src/test/resources/robolectric.properties)
 * gives getMapAsync a real com.google.android.gms.maps.GoogleMap. The renderer behind that map
 * (the library's delegate interfaces, built with java.lang.reflect.Proxy) is a StandInMap. It
 * keeps markers, polylines and the camera, and calls the camera listeners. Only the members that
 * the app's map code reaches are modelled. Any other setter is kept in Delegate.settings, and any
 * other call returns 0, false or null.
 * Tests reach the state through MapStandIn.of(activity or fragment), or through the app's own
 * Marker and Polyline objects.
 */
package id.belderia.driverapp.stub

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zzad
import com.google.android.gms.internal.maps.zzi
import com.google.android.gms.internal.maps.zzx
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.internal.zzd
import com.google.android.gms.maps.internal.zzp
import com.google.android.gms.maps.internal.zzr
import com.google.android.gms.maps.internal.zzt
import com.google.android.gms.maps.internal.zzv
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

private val UNSET = Any()
private typealias Update = (CameraPosition, Int, Int) -> CameraPosition

/**
 * Proxy plumbing for one library delegate interface. Identity is used for equals and hashCode.
 * [call] handles the modelled methods and returns UNSET for the others. A one-argument setX is
 * kept in [settings] under "X", and getX or isX reads it back. Anything else returns 0, false or
 * null.
 */
open class Delegate(private val fn: (String, Array<out Any?>) -> Any? = { _, _ -> UNSET }) : InvocationHandler {
    val settings = HashMap<String, Any?>()
    open fun call(n: String, a: Array<out Any?>): Any? = fn(n, a)
    fun <T> proxy(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type), this))

    override fun invoke(p: Any, m: Method, args: Array<out Any?>?): Any? {
        val a = args ?: emptyArray()
        when (m.name) {
            "hashCode" -> return System.identityHashCode(p)
            "equals" -> return p === a[0]
            "toString" -> return javaClass.simpleName
            "asBinder" -> return null
        }
        call(m.name, a).let { if (it !== UNSET) return it }
        val key = m.name.replaceFirst(Regex("^(set|get|is)"), "")
        if (m.name.startsWith("set") && a.size == 1) settings[key] = a[0]
        else if (key != m.name && a.isEmpty() && key in settings) return settings[key]
        val t = m.returnType
        return if (t.isPrimitive && t != Void.TYPE) java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(t, 1), 0) else null
    }
}

object MapStandIn {
    /** How long animateCamera without a duration takes, in ms of the main looper's clock. */
    const val DEFAULT_ANIMATION_MS = 300

    private fun update(f: Update) = ObjectWrapper.wrap(f)

    /** Gives CameraUpdateFactory and BitmapDescriptorFactory their static delegates. */
    fun install() {
        CameraUpdateFactory.zza(Delegate { n, a ->
            when (n) {
                "newCameraPosition" -> update { _, _, _ -> a[0] as CameraPosition }
                "newLatLngZoom" -> update { c, _, _ -> CameraPosition(a[0] as LatLng, a[1] as Float, c.tilt, c.bearing) }
                "newLatLngBounds" -> update { _, w, h ->
                    check(w > 0 && h > 0) { "MapStandIn: newLatLngBounds needs a map view that has been laid out" }
                    CameraPosition((a[0] as LatLngBounds).center, fit(a[0] as LatLngBounds, w, h, a[1] as Int), 0f, 0f)
                }
                else -> throw UnsupportedOperationException("MapStandIn: CameraUpdateFactory.$n is not modelled")
            }
        }.proxy(ICameraUpdateFactoryDelegate::class.java))
        // An icon is kept as its payload: "defaultMarker", the hue of defaultMarker(hue), or the Bitmap given to fromBitmap.
        BitmapDescriptorFactory.zza(Delegate { n, a ->
            when (n) {
                "zzd" -> ObjectWrapper.wrap("defaultMarker")
                "zze", "zzg" -> ObjectWrapper.wrap(a[0]!!)
                else -> throw UnsupportedOperationException("MapStandIn: BitmapDescriptorFactory.$n is not modelled")
            }
        }.proxy(zzi::class.java))
    }

    /** The largest zoom at which [b] fits inside a w x h px view less [pad] px on each side (256 dp tiles). */
    private fun fit(b: LatLngBounds, w: Int, h: Int, pad: Int): Float {
        val dp = android.content.res.Resources.getSystem().displayMetrics.density * 256
        fun y(lat: Double) = ln(tan(PI / 4 + Math.toRadians(lat) / 2))
        val lng = (b.northeast.longitude - b.southwest.longitude).let { if (it < 0) it + 360 else it } / 360
        val lat = (y(b.northeast.latitude) - y(b.southwest.latitude)) / (2 * PI)
        fun z(px: Int, f: Double) = if (f <= 0) 21.0 else log2((px - 2 * pad).coerceAtLeast(1) / dp / f)
        return min(z(w, lng), z(h, lat)).toFloat()
    }

    /** The stand-in behind a SupportMapFragment, once its getMapAsync has been called. */
    fun of(fragment: SupportMapFragment): StandInMap? = Shadow.extract<ShadowSupportMapFragment>(fragment).standIn

    /** The first stand-in map found among the activity's fragments, nested ones included. */
    fun of(activity: FragmentActivity): StandInMap? = find(activity.supportFragmentManager)

    private fun find(fm: FragmentManager): StandInMap? =
        fm.fragments.firstNotNullOfOrNull { if (it is SupportMapFragment) of(it) else find(it.childFragmentManager) }
}

/** The renderer behind one GoogleMap. Listeners set on the map are kept in [settings], e.g. "OnCameraIdleListener". */
class StandInMap internal constructor(private val view: () -> View?) : Delegate() {
    init { MapStandIn.install() }

    /** The map handed to onMapReady. */
    val googleMap = GoogleMap(proxy(IGoogleMapDelegate::class.java))
    /** Markers and polylines on the map, in the order they were added; remove() and clear() take them out. */
    val markers = ArrayList<StandInMarker>()
    val polylines = ArrayList<StandInPolyline>()
    /** The UiSettings delegate; its setters are kept in uiSettings.settings. */
    val uiSettings = Delegate()
    var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
        private set
    /** The running camera animation and its callback, if any. */
    private var running: Pair<Runnable, zzd?>? = null
    val animating get() = running != null
    private val main = Handler(Looper.getMainLooper())
    private val ui = uiSettings.proxy(IUiSettingsDelegate::class.java)

    override fun call(n: String, a: Array<out Any?>): Any? = when (n) {
        "getCameraPosition" -> camera
        "getUiSettings" -> ui
        "addMarker" -> StandInMarker(this, a[0] as MarkerOptions).also { markers += it }.proxy
        "addPolyline" -> StandInPolyline(this, a[0] as PolylineOptions).also { polylines += it }.proxy
        "clear" -> { markers.clear(); polylines.clear(); null }
        "moveCamera" -> move(a[0], null, null)
        "animateCamera" -> move(a[0], MapStandIn.DEFAULT_ANIMATION_MS, null)
        "animateCameraWithCallback" -> move(a[0], MapStandIn.DEFAULT_ANIMATION_MS, a[1] as zzd?)
        "animateCameraWithDurationAndCallback" -> move(a[0], a[1] as Int, a[2] as zzd?)
        else -> UNSET
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> listener(name: String) = settings[name] as T?

    /**
     * moveCamera jumps at once and posts the idle call. animateCamera keeps the camera where it is
     * for [ms] of main-looper time, then jumps to the end. At the end it calls the move listener,
     * the callback's onFinish and the idle listener. A new move cancels a running animation: the
     * animation's onCancel runs and the move-canceled listener is called.
     */
    private fun move(update: Any?, ms: Int?, cb: zzd?): Any? {
        val v = view()
        val next = ObjectWrapper.unwrap<Update>(update as IObjectWrapper)(camera, v?.width ?: 0, v?.height ?: 0)
            .let { CameraPosition(it.target, it.zoom.coerceIn(2f, 21f), it.tilt, it.bearing) }
        running?.let { (r, c) -> running = null; main.removeCallbacks(r); c?.zzb(); listener<zzr>("OnCameraMoveCanceledListener")?.zzb() }
        listener<zzv>("OnCameraMoveStartedListener")?.zzb(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
        if (ms == null) {
            camera = next
            listener<zzt>("OnCameraMoveListener")?.zzb()
            main.post { if (running == null) listener<zzp>("OnCameraIdleListener")?.zzb() }
        } else {
            val r = Runnable {
                running = null; camera = next
                listener<zzt>("OnCameraMoveListener")?.zzb(); cb?.zzc(); listener<zzp>("OnCameraIdleListener")?.zzb()
            }
            running = r to cb
            main.postDelayed(r, ms.toLong())
        }
        return null
    }
}

/** One marker. icon is null when none was given, else "defaultMarker", a Float hue, or the Bitmap given to fromBitmap. */
class StandInMarker internal constructor(val map: StandInMap, o: MarkerOptions) : Delegate() {
    var position: LatLng = o.position
    var rotation = o.rotation
    var icon: Any? = o.icon?.let { ObjectWrapper.unwrap<Any?>(it.zza()) }
    var visible = o.isVisible
    var title: String? = o.title
    val flat = o.isFlat
    val anchor = o.anchorU to o.anchorV
    val removed get() = this !in map.markers
    internal val proxy = proxy(zzx::class.java)

    override fun call(n: String, a: Array<out Any?>): Any? = when (n) {
        "zzi" -> position
        "zzu" -> { position = a[0] as LatLng; null }
        "zze" -> rotation
        "zzv" -> { rotation = a[0] as Float; null }
        "zzs" -> { icon = ObjectWrapper.unwrap<Any?>(a[0] as IObjectWrapper); null }
        "zzG" -> visible
        "zzz" -> { visible = a[0] as Boolean; null }
        "zzl" -> title
        "zzn" -> { map.markers.remove(this); null }
        "zzg" -> System.identityHashCode(this)
        "zzC" -> a[0] === proxy
        else -> UNSET
    }
}

/** One polyline, with the points, width and colour it was given. */
class StandInPolyline internal constructor(val map: StandInMap, o: PolylineOptions) : Delegate() {
    var points: List<LatLng> = o.points.toList()
    val width = o.width
    val color = o.color
    val removed get() = this !in map.polylines
    internal val proxy = proxy(zzad::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun call(n: String, a: Array<out Any?>): Any? = when (n) {
        "zzn" -> points
        "zzv" -> { points = (a[0] as List<LatLng>).toList(); null }
        "zzo" -> { map.polylines.remove(this); null }
        "zzh" -> System.identityHashCode(this)
        "zzB" -> a[0] === proxy
        else -> UNSET
    }
}

/** Hands getMapAsync callers the stand-in map, posted on the main looper as the host would. */
@Implements(SupportMapFragment::class, isInAndroidSdk = false)
class ShadowSupportMapFragment {
    @RealObject private lateinit var real: SupportMapFragment
    var standIn: StandInMap? = null
        private set

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        val map = standIn ?: StandInMap { real.view }.also { standIn = it }
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map.googleMap) }
    }
}
