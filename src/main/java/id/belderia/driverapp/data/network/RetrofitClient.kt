/*
 * Builds and holds the app's two Retrofit API services, both aimed at one base URL and each given
 * a client that adds a bearer token and logs the driver out on a 401. init must run before either
 * service is read: it fills the two nullable fields, and the public getters throw until then. The
 * same base URL also yields the WebSocket address, which pairs with wsClient, a separate client
 * set up for long-lived sockets. Each call to meluHttpClient creates a fresh OkHttpClient, so the
 * two services do not share a connection pool.
 */
package id.belderia.driverapp.data.network

import android.app.Application
import android.content.Context
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.ui.login.LoginActivity
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    // ── Private API service instances (set by init()) ────────────────────────
    private var _driverApiService:     DriverApiService?     = null
    private var _realDriverApiService: RealDriverApiService? = null

    /** HTTP logging interceptor with logging turned off. */
    private val loggingInterceptor: HttpLoggingInterceptor
        get() = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

    // ── Init ─────────────────────────────────────────────────────────────────

    /**
     * Must be called from Application.onCreate before any service is used.
     */
    fun init(application: Application) {
        // The interceptor lives as long as this singleton, so it keeps the application context
        // rather than any shorter-lived one.
        val ctx = application.applicationContext
        _driverApiService     = buildDriverApiService(ctx)
        _realDriverApiService = buildRealDriverApiService(ctx)
    }

    // ── WS endpoint helpers ──────────────────────────────────────────────────

    /** The backend address; the system property `driver.baseUrl` points it elsewhere. */
    private fun driverBaseUrl(): String =
        System.getProperty("driver.baseUrl", "https://api.example/")
            .ifBlank { "http://10.0.2.2:4000/" }
            .let { if (it.endsWith("/")) it else "$it/" }

    fun driverWsEndpoint(): String {
        val base = driverBaseUrl()
        val scheme = if (base.startsWith("https", ignoreCase = true)) "wss" else "ws"
        // If the base has no "://", substringAfter returns the whole string, so the scheme gets
        // prefixed to it unchanged.
        val hostPath = base.substringAfter("://")
        return "$scheme://$hostPath" + "ws/driver"
    }

    // ── OkHttp clients ───────────────────────────────────────────────────────

    /**
     * Adds the bearer token from [DriverSession.token] and, on a 401 outside the
     * auth endpoints, clears the session and opens the login screen.
     */
    private fun meluHttpClient(context: Context): OkHttpClient {
        val appContext = context.applicationContext
        val authInterceptor = Interceptor { chain ->
            val token = DriverSession.token(appContext)
            // With a null or blank token the request goes out untouched, so unauthenticated calls
            // still reach the server.
            val request = if (!token.isNullOrBlank()) {
                chain.request().newBuilder()
                    .header("Authorization", "Bearer $token")
                    .build()
            } else {
                chain.request()
            }

            val response = chain.proceed(request)
            val path = request.url.encodedPath
            // This is a substring test on the encoded path, so any path containing these segments
            // is treated as an auth call.
            val authEndpoint = path.contains("/auth/login") || path.contains("/auth/register")
            // A 401 from login or register means rejected credentials, not an expired session, so
            // those calls do not clear the session.
            if (response.code == 401 && !authEndpoint) {
                DriverSession.clear(appContext)
                // A failure to open the login screen is swallowed, and the 401 response is still
                // returned to the caller below.
                runCatching {
                    appContext.startActivity(LoginActivity.intent(appContext, true))
                }
            }
            response
        }
        return OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    /**
     * A read timeout of 0 disables it, so an idle socket is not dropped. Pings every 25 seconds
     * keep it alive and reveal dead connections. Each call builds a new client.
     */
    fun wsClient(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .pingInterval(25, TimeUnit.SECONDS)
            .build()

    // ── Service builders ─────────────────────────────────────────────────────

    private fun buildDriverApiService(context: Context): DriverApiService =
        Retrofit.Builder()
            .baseUrl(driverBaseUrl())
            .client(meluHttpClient(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DriverApiService::class.java)

    /**
     * Identical to buildDriverApiService except for the interface it creates.
     */
    private fun buildRealDriverApiService(context: Context): RealDriverApiService =
        Retrofit.Builder()
            .baseUrl(driverBaseUrl())
            .client(meluHttpClient(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RealDriverApiService::class.java)

    // ── Getters ──────────────────────────────────────────────────────────────

    val driverApiService: DriverApiService
        get() = _driverApiService
            ?: error("RetrofitClient not initialized. Call RetrofitClient.init() in Application.onCreate()")

    /**
     * Like driverApiService, this throws IllegalStateException if init has not run.
     */
    val realDriverApiService: RealDriverApiService
        get() = _realDriverApiService
            ?: error("RetrofitClient not initialized. Call RetrofitClient.init() in Application.onCreate()")
}
