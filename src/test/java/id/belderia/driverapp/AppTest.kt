package id.belderia.driverapp

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.stub.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Base of the job tests: the stub backend runs in-process on the port the build points the app at
 * (driver.baseUrl), Firebase is initialised as its init provider would on a device, and the main
 * looper is run while the app's network calls finish on their own threads.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val stub: StubServer by lazy {
            StubServer(offerTimeoutMs = 6_000).also { it.start(System.getProperty("stub.port").toInt()) }
        }
        val http = OkHttpClient()
    }

    val app: MeluApp get() = RuntimeEnvironment.getApplication() as MeluApp
    val opened = mutableListOf<ActivityController<*>>()
    private val services = linkedMapOf<String, ServiceController<out Service>>()

    @Before
    fun startHost() {
        stub
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
    }

    /** Stores the session of a seed driver, as a finished login would. */
    fun loginAs(identifier: String = "KOP-100001") =
        DriverSession.save(app, stub.tokenFor(identifier), 1L, "Driver", "")

    /** Runs the main looper, advancing its clock [step] ms at a time, until [done] holds. */
    fun await(what: String = "condition", timeoutMs: Long = 30_000, step: Long = 50, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    inline fun <reified T : Activity> screen(intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(T::class.java, intent ?: Intent(app, T::class.java)).also { opened += it }.setup()

    inline fun <reified T : Activity> open(intent: Intent? = null): T = screen<T>(intent).get()

    /** Delivers the service starts the app asked for, as Android would, and ends the services that stopped themselves. */
    @Suppress("UNCHECKED_CAST")
    fun pump() {
        while (true) {
            val i = shadowOf(app).nextStartedService ?: break
            val name = i.component!!.className
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, i).create() }
                .withIntent(i).startCommand(0, 1)
        }
        while (true) services.remove(shadowOf(app).nextStoppedService?.component?.className ?: break)?.destroy()
        services.entries.filter { shadowOf(it.value.get()).isStoppedBySelf }.forEach { services.remove(it.key)!!.destroy() }
    }

    /** Closes the screens and services a test opened, so their listeners leave the app's shared objects. */
    @After
    fun closeScreens() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        services.values.forEach { runCatching { it.destroy() } }
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Calls one of the stub's control endpoints (the passenger's, WhatsApp's or the payment page's side). */
    fun control(method: String, path: String, body: String? = if (method == "GET") null else "{}"): JsonObject =
        call(method, "control/$path", body, null)

    /** The logged-in driver's own call to the stub API, for setup and for reading what the server holds; returns `data`. */
    fun api(method: String, path: String, body: String? = if (method == "GET") null else "{}"): JsonObject =
        call(method, "api/v1/driver/$path", body, DriverSession.token(app))["data"] as? JsonObject ?: JsonObject()

    private fun call(method: String, path: String, body: String?, token: String?): JsonObject {
        val req = Request.Builder().url("http://127.0.0.1:${System.getProperty("stub.port")}/$path")
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        http.newCall(req).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
    }
}
