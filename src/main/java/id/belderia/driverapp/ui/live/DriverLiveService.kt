package id.belderia.driverapp.ui.live

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.location.LocationRepository
import id.belderia.driverapp.location.LocationService
import id.belderia.driverapp.ui.chat.ChatCenter

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Sumber kebenaran status online/offline supir — termasuk SELAMA BACKGROUND / LAYAR TERKUNCI.
 *
 * Status "online" diikat ke FOREGROUND SERVICE ini, bukan ke Activity:
 *
 *  • Service (foreground, `location`) tetap hidup saat layar dikunci, sehingga WebSocket pesanan,
 *    laporan lokasi, dan polling tawaran tetap berjalan.
 *  • Tombol ON/OFF cukup start/stop service ini (lihat Companion).
 *  • Offline juga mematikan presence di server dan mencabut location-tracking.
 *
 * Activity memasang listener lewat [Companion.addStateListener] untuk tahu status service.
 */
class DriverLiveService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var ws: WebSocket? = null
    private var reconnectJob: Job? = null
    private var locationJob: Job? = null
    private var watchdogJob: Job? = null
    private var offerPollJob: Job? = null

    /** True setelah server mengirim frame `ready`/`offer`/chat/pembatalan; di-reset saat socket
     *  ditutup atau putus. */
    @Volatile private var socketReady = false

    /** Apakah supir sedang online (dapat menerima pesanan). */
    @Volatile private var active = false

    /** Pesan error terakhir saat gagal online (mis. belum login / lokasi belum ada). null = sukses/idle. */
    @Volatile private var lastError: String? = null

    /** Order obrolan yang sedang ingin dipantau (di-subscribe setelah WS `ready`). */
    @Volatile private var chatOrderId: String? = null

    override fun onCreate() {
        super.onCreate()
        instanceRef = this
        createChannel()
        // FOREGROUND WAJIB segera — sebelum start apa pun — supaya startForegroundService tidak ANR dan
        // proses terjaga saat layar dikunci.
        promoteForeground()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_FOREGROUND -> {
                desiredForeground = intent.getBooleanExtra(EXTRA_FG, true)
                sendSocketStatus(desiredForeground)
            }
            ACTION_ONLINE -> {
                val lat = intent.getDoubleExtra(EXTRA_LAT, 0.0)
                val lng = intent.getDoubleExtra(EXTRA_LNG, 0.0)
                // Read the stored pair before overwriting it, so a request with 0,0 can fall back
                // to the previous coordinates instead of to itself.
                val stored = lastCoords()
                // The request is persisted before the online flow finishes, so a process restart
                // mid-flow resumes online through the null-intent branch below.
                persistRequested(true)
                // 0,0 from the intent means "no coordinates given" (restoreIfRequested sends
                // exactly that). If nothing was stored yet, 0,0 is written, so lastCoords() then
                // returns (0,0) rather than null.
                persistCoords(
                    if (lat == 0.0 && lng == 0.0) stored?.first ?: 0.0 else lat,
                    if (lat == 0.0 && lng == 0.0) stored?.second ?: 0.0 else lng,
                )
                runOnlineFlow()
            }
            ACTION_OFFLINE -> {
                goOffline()
                // Offline also drops the notification and stops the service. START_NOT_STICKY
                // keeps the system from recreating it.
                stopForegroundCompat(); stopSelf()
                return START_NOT_STICKY
            }
            ACTION_NOTIF_DISMISSED -> {
                // Pengguna menggeser notifikasi FGS (atau menekan Clear all): sistem memanggil
                // deleteIntent ini. Promote ulang supaya kartu status muncul lagi.
                if (active || wasOnlineRequested()) promoteForeground()
                // Returning START_STICKY here lets the system recreate the service after a kill;
                // the null-intent branch then decides from the stored request.
                return START_STICKY
            }
            else -> {
                // Proses dibuat ulang (intent null) atau aksi lain: ikuti permintaan online terakhir
                // yang tersimpan, bukan flag `active` di memori.
                if (wasOnlineRequested()) { runOnlineFlow(); return START_STICKY }
                // onCreate has already promoted to foreground, so stopping here also removes that
                // notification.
                goOffline(); stopForegroundCompat(); stopSelf()
                return START_NOT_STICKY
            }
        }
        return START_STICKY
    }

    /**
     * Lepas status foreground sekaligus cabut notifikasinya. API 24+ memakai
     * [Service.STOP_FOREGROUND_REMOVE]; versi lama memakai bentuk boolean.
     */
    private fun stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION") stopForeground(true)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Clear the shared reference only if it still points here; a newer instance may already
        // have set it in its own onCreate.
        if (instanceRef === this) instanceRef = null
        active = false
        isRunning = false
        lastError = null
        reconnectJob?.cancel(); reconnectJob = null
        locationJob?.cancel(); locationJob = null
        watchdogJob?.cancel(); watchdogJob = null
        offerPollJob?.cancel(); offerPollJob = null
        stopSocket()
        notifyState()
        // The scope is cancelled last, after every job and the socket are torn down.
        scope.cancel()
    }

    // ── Logik online / offline ──────────────────────────────────────────────────

    /** Cek sesi + koordinat (lokasi live, kalau belum ada pakai koordinat tersimpan), panggil presence
     *  backend ONLINE, lalu [activate] (WS + GPS + poll). Bila gagal, [fail] menyimpan pesan untuk UI. */
    private fun runOnlineFlow() {
        scope.launch {
            if (DriverSession.token(this@DriverLiveService).isNullOrBlank()) {
                fail("Sesi driver tidak ditemukan — silakan masuk kembali (menu Driver Live)."); return@launch
            }
            val (lat, lng) = currentOrStored()
            // 0,0 is the "no location" marker throughout this class, so a real fix at exactly 0,0
            // is rejected too.
            if (lat == 0.0 && lng == 0.0) {
                fail("Lokasi belum tersedia — nyalakan GPS lalu coba lagi."); return@launch
            }
            // A thrown exception and a non-2xx response both count as failure; activate() runs
            // only after the server accepted presence.
            val ok = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.realDriverApiService.setPresence(JsonObject().apply {
                        addProperty("lat", lat); addProperty("lng", lng); addProperty("online", true)
                    }).isSuccessful
                } catch (_: Exception) {
                    false
                }
            }
            if (!ok) {
                fail("Tidak dapat online — periksa koneksi/server."); return@launch
            }
            activate(lat, lng)
        }
    }

    /** Koordinat untuk online: lokasi live bila ada, kalau belum fallback ke koordinat tersimpan. */
    private fun currentOrStored(): Pair<Double, Double> =
        LocationRepository.currentLocation.value?.let { it.latitude to it.longitude } ?: (lastCoords() ?: (0.0 to 0.0))

    private fun activate(lat: Double, lng: Double) {
        // Flags are set before updateNotification() and notifyState(), so both already report the
        // online state.
        active = true; isRunning = true; lastError = null
        persistRequested(true)
        persistCoords(lat, lng)
        updateNotification()
        notifyState()
        // GPS berjalan tanpa lifecycle Activity (takkan berhenti saat layar dikunci).
        LocationService.start(this)
        // Live socket + heartbeat + polling dijalankan HANYA oleh service ini, bukan Activity UI.
        connectSocket()
        // Socket first, then reporter, watchdog and poll. Each sends only once socketReady is set,
        // and each stops when `active` turns false.
        startLocationReporter()
        startSocketWatchdog()
        startOfferPoll()  // jaring pengaman: tarik tawaran dari server supaya pesanan tak terlewat
        checkInboxNow()   // langsung cek inbox — lane supir mungkin sudah punya pesanan yang pending
    }

    /**
     * The request is cleared, so a later restart does not retry a failed online attempt.
     */
    private fun fail(msg: String) {
        lastError = msg; active = false; isRunning = false
        persistRequested(false)
        reconnectJob?.cancel(); reconnectJob = null
        locationJob?.cancel(); locationJob = null
        watchdogJob?.cancel(); watchdogJob = null
        offerPollJob?.cancel(); offerPollJob = null
        stopSocket()
        // Presence tidak pernah berhasil di sini, jadi tidak perlu panggil offline ke server —
        // cukup cabut lacak-lokasi lokal + jatuhkan notifikasi.
        LocationService.stop(this)
        notifyState(); stopForegroundCompat(); stopSelf()
    }

    /**
     * Jobs are cancelled and the socket closed before the presence call, so nothing reports
     * location after the offline request.
     */
    private fun goOffline() {
        active = false; isRunning = false; lastError = null
        persistRequested(false)
        reconnectJob?.cancel(); reconnectJob = null
        locationJob?.cancel(); locationJob = null
        watchdogJob?.cancel(); watchdogJob = null
        offerPollJob?.cancel(); offerPollJob = null
        stopSocket()
        notifyState()
        // Matikan presence + lacak lokasi, baik WS terhubung maupun tidak (best-effort) — pesanan
        // berhenti datang & tidak ada pelacakan saat supir offline. NonCancellable: the call
        // outlives the scope.cancel() of the onDestroy that follows stopSelf().
        scope.launch(NonCancellable) {
            withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.realDriverApiService.setPresence(JsonObject().apply {
                        addProperty("lat", 0.0); addProperty("lng", 0.0); addProperty("online", false)
                    })
                } catch (_: Exception) {}
            }
        }
        LocationService.stop(this)
    }

    // ── Listener status (dari Activity) ────────────────────────────────────

    private fun notifyState() {
        // Snapshot the values now, so listeners get the state at call time even if it changes
        // before the post runs.
        val a = active; val e = lastError
        Handler(Looper.getMainLooper()).post {
            // Listeners always run on the main thread. One that throws does not stop the rest, and
            // the copy-on-write list tolerates add/remove during iteration.
            listeners.forEach { try { it(a, e) } catch (_: Exception) {} }
        }
    }

    // ── WebSocket order hub ──────────────────────────────────────────────────

    private fun connectSocket() {
        // At most one socket: a no-op while offline or while a socket already exists. With no
        // token it returns without scheduling a reconnect.
        if (!active || ws != null) return
        val auth = DriverSession.token(this)
            ?: return
        // A new socket is never treated as ready until its own `ready` (or another server frame)
        // arrives.
        socketReady = false
        try {
            ws = RetrofitClient.wsClient().newWebSocket(
                Request.Builder().url(RetrofitClient.driverWsEndpoint()).build(),
                socketListener(auth),
            )
        } catch (_: Exception) {
            // A synchronous failure to create the socket is retried through the same 1-second
            // reconnect path.
            ws = null
            scheduleReconnect()
        }
    }

    private fun stopSocket() {
        try {
            // Tutup + buang referensi sinkron; onClosed akan clean-up juga.
            ws?.close(1000, "driver off")
        } catch (_: Exception) {}
        ws = null; socketReady = false
        updateNotification()
    }

    private fun socketListener(auth: String) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Set again on open, so the field holds the socket that actually connected.
            this@DriverLiveService.ws = webSocket
            // Kirim token auth lebih dulu, lalu status foreground yang berlaku saat ini.
            try {
                webSocket.send(JsonObject().apply {
                    addProperty("type", "auth"); addProperty("token", auth)
                }.toString())
                sendSocketStatus(webSocket, desiredForeground)
            } catch (_: Exception) {}
        }
        override fun onMessage(webSocket: WebSocket, text: String) { handleSocketMessage(text) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // A socket the watchdog already replaced leaves its successor alone.
            if (this@DriverLiveService.ws.let { it != null && it !== webSocket }) return
            socketReady = false
            this@DriverLiveService.ws = null
            updateNotification()
            scheduleReconnect()
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (this@DriverLiveService.ws.let { it != null && it !== webSocket }) return
            socketReady = false
            this@DriverLiveService.ws = null
            updateNotification()
            scheduleReconnect()
        }
    }

    /** Status foreground terakhir yang benar-benar terkirim lewat socket. */
    @Volatile private var lastSentForeground = true

    /**
     * With no socket nothing is sent and lastSentForeground is unchanged. The watchdog's
     * syncForegroundStatus() then sends the value once the socket is ready.
     */
    private fun sendSocketStatus(foreground: Boolean) {
        val webSocket = ws ?: return
        sendSocketStatus(webSocket, foreground)
    }

    private fun sendSocketStatus(webSocket: WebSocket, foreground: Boolean) {
        try {
            webSocket.send(JsonObject().apply {
                addProperty("type", "status")
                addProperty("foreground", foreground)
            }.toString())
            // This is recorded only when send() did not throw.
            lastSentForeground = foreground
        } catch (_: Exception) {}
    }

    /** Daftarkan order chat agar diterima realtime lewat socket supir. */
    fun applyChatSubscription(orderId: String) {
        // The order id is remembered, so the `ready` handler subscribes again after a reconnect.
        // The frame itself goes out only while socketReady.
        chatOrderId = orderId
        sendChatFrame(orderId)
    }

    /** Cabut langganan chat order ini di server saat chat aktif beralih/ditutup. */
    fun clearChatSubscription(orderId: String) {
        if (chatOrderId == orderId) chatOrderId = null
        ws?.let { socket ->
            if (socketReady) try {
                socket.send(JsonObject().apply {
                    addProperty("type", "chat_unsubscribe")
                    addProperty("order_id", orderId)
                }.toString())
            } catch (_: Exception) {}
        }
    }

    private fun sendChatFrame(orderId: String?) {
        if (orderId == null) return
        ws?.let { socket ->
            if (socketReady) try {
                socket.send(JsonObject().apply {
                    addProperty("type", "chat_subscribe")
                    addProperty("order_id", orderId)
                }.toString())
            } catch (_: Exception) {}
        }
    }

    private fun syncForegroundStatus() {
        val fg = desiredForeground
        // Only a changed value is sent, and only on a ready socket. Example: lastSent=true,
        // desired=false, ready → one frame, then no more.
        if (!socketReady || fg == lastSentForeground) return
        sendSocketStatus(fg)
    }

    /**
     * Returns null for a missing key or a JSON null. Primitives come back as text (42 → "42"). An
     * object or array, where asString throws, comes back as its JSON text, e.g. {"a":1}.
     */
    private fun field(o: JsonObject, k: String): String? {
        val e = o.get(k) ?: return null
        if (e.isJsonNull) return null
        return try { e.asString } catch (_: Exception) { e.toString() }
    }

    /** Proses frame masuk. Field dibaca langsung dari root JSON; tipe yang tak dikenal diabaikan. */
    private fun handleSocketMessage(text: String) {
        try {
            // A frame that is not a JSON object throws here and is dropped by the catch below.
            val root: JsonObject = JsonParser.parseString(text).asJsonObject
            when (field(root, "type")) {
                // WS ready → tarik ulang inbox setelah server menyatakan koneksi terdaftar, lalu
                // langganan ulang chat yang sedang dipantau.
                "ready" -> {
                    socketReady = true
                    updateNotification()
                    // Field diagnostik `driver_id`/`server`/`connections` dibaca tetapi tidak dipakai.
                    field(root, "driver_id")
                    root.get("server")?.takeIf { it.isJsonObject }?.asJsonObject.also { s ->
                        s?.get("pid")?.asString; s?.get("port")?.asString
                    }
                    field(root, "connections")
                    checkInboxNow()
                    // The companion's chatOrder, set via subscribeChat even before an instance
                    // existed, wins over this instance's chatOrderId.
                    sendChatFrame(chatOrder ?: chatOrderId)
                }
                // Keputusan pembatalan dari server → beri tahu handler yang terdaftar.
                "order_canceled" -> {
                    socketReady = true
                    cancelDecidedHandler?.invoke()
                }
                // Permintaan pembatalan; hanya field yang ada yang diteruskan.
                "cancel_request" -> {
                    socketReady = true
                    val data = linkedMapOf("type" to "cancel_request").apply {
                        field(root, "cancellation_id")?.let { put("cancellation_id", it) }
                        field(root, "order_id")?.let { put("order_id", it) }
                        field(root, "stage")?.let { put("stage", it) }
                        field(root, "stage_label")?.let { put("stage_label", it) }
                        field(root, "reason")?.let { put("reason", it) }
                        field(root, "deduction_text")?.let { put("deduction_text", it) }
                        field(root, "refund_text")?.let { put("refund_text", it) }
                        field(root, "title")?.let { put("title", it) }
                    }
                    // The id is recorded so the poll does not forward the same cancellation
                    // request a second time.
                    lastPolledCancellationId = data["cancellation_id"]
                    CancellationCenter.onRequestArrived(this, data)
                }
                // Tawaran masuk → diperlakukan sama dengan push driver_offer; id dicatat agar poll
                // tidak membunyikan ulang.
                "offer" -> {
                    socketReady = true
                    updateNotification()
                    val data = linkedMapOf("type" to "driver_offer").apply {
                        field(root, "order_id")?.let { put("order_id", it) }
                        field(root, "title")?.let { put("title", it) }
                        field(root, "body")?.let { put("body", it) }
                        field(root, "passenger_name")?.let { put("passenger_name", it) }
                        field(root, "amount_text")?.let { put("amount_text", it) }
                        field(root, "channel_id")?.let { put("channel_id", it) }
                    }
                    // The id is recorded so the inbox poll does not ring again for this order.
                    // With no order_id this resets it to null.
                    lastPolledOfferId = data["order_id"]
                    DriverOfferCenter.onOfferArrived(this, data)
                }
                // Peristiwa obrolan diteruskan ke ChatCenter.
                "chat_message", "chat_read", "chat_typing", "chat_ready" -> {
                    socketReady = true
                    ChatCenter.onSocketFrame(root, this)
                }
            }
        } catch (_: Exception) {}
    }

    /** Reconnect dengan jeda 1 detik bila socket putus selama masih online. */
    private fun scheduleReconnect() {
        // No reconnect while offline. The previous pending attempt is cancelled, so at most one is
        // queued. The delay is a fixed 1 s with no backoff.
        if (!active) return
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            // The delay lets onClosed/onFailure of the old socket settle before the state is
            // checked again.
            delay(1_000)
            if (active && ws == null) connectSocket()
        }
    }

    /**
     * Tiap 15 detik selama online:
     *   1. Offline bila sesi login hilang.
     *   2. Update notifikasi agar pengguna tahu Connected/Disconnected + sinkron status foreground.
     *   3. Sambung ulang socket yang hilang atau belum `ready`.
     */
    private fun startSocketWatchdog() {
        watchdogJob?.cancel()
        watchdogJob = scope.launch {
            if (!active) return@launch
            // The first check waits 15 s, giving a fresh socket time to receive `ready` before it
            // counts as stuck.
            delay(15_000)
            while (active) {
                if (DriverSession.token(this@DriverLiveService).isNullOrBlank()) {
                    // goOffline() cancels watchdogJob, which is this coroutine. The break ends the
                    // loop either way. As the offline action does, the service then stops.
                    goOffline(); stopForegroundCompat(); stopSelf(); break
                }
                updateNotification()
                syncForegroundStatus()
                if (ws == null) { connectSocket() }
                else if (!socketReady) {
                    // Socket ada tapi `ready` belum datang, atau sinyal hilang tanpa onClose.
                    // Putar socket secara bersih.
                    stopSocket(); connectSocket()
                }
                // An action above may have taken the driver offline, so the loop stops before
                // sleeping again.
                if (!active) break
                delay(15_000)
            }
        }
    }

    /** Jaring pengaman: tarik tawaran + permintaan pembatalan dari server. Putaran pertama langsung;
     *  selanjutnya tiap 2 detik selama socket belum `ready`, dan 8 detik setelah siap. */
    private fun startOfferPoll() {
        offerPollJob?.cancel()
        offerPollJob = scope.launch {
            var firstPass = true
            while (active) {
                // Example: socket not ready → polls at 0 s, 2 s, 4 s…; once ready the gap becomes
                // 8 s. The interval is chosen per pass, so it adapts as readiness changes.
                val waitMs = if (firstPass) 0L else if (socketReady) OFFER_POLL_READY_MS else OFFER_POLL_FAST_MS
                firstPass = false
                if (waitMs > 0) delay(waitMs)
                if (!active) break
                pollInboxOnce()
                // Tarik juga permintaan pembatalan yang pending bersama inbox.
                pollCancellationOnce()
            }
        }
    }

    @Volatile private var lastPolledCancellationId: String? = null

    /** Ambil permintaan pembatalan pending; hanya id yang baru diteruskan ke [CancellationCenter]. */
    private suspend fun pollCancellationOnce() {
        val cancellation = withContext(Dispatchers.IO) {
            try {
                RetrofitClient.realDriverApiService.pendingCancellation()
                    .takeIf { it.isSuccessful }?.body()?.data?.cancellation
            } catch (_: Exception) {
                null
            }
        } ?: run { lastPolledCancellationId = null; return }
        val id = cancellation.id.toString()
        if (id == lastPolledCancellationId) return
        lastPolledCancellationId = id
        if (socketReady) {
            Log.w(TAG, "Permintaan pembatalan ditemukan lewat POLL padahal WS siap: #$id")
        } else {
            // A cancellation found by polling while the socket is not ready also triggers a
            // reconnect attempt.
            scheduleReconnect()
        }
        CancellationCenter.onRequestArrived(this, CancellationCenter.dataFrom(cancellation))
    }

    @Volatile private var lastPolledOfferId: String? = null
    private var inboxCheckJob: Job? = null

    /** Cek inbox segera tanpa menunggu siklus poll — dipanggil saat online dan saat WS `ready`. */
    private fun checkInboxNow() {
        inboxCheckJob?.cancel()
        inboxCheckJob = scope.launch {
            if (!active) return@launch
            pollInboxOnce()
        }
    }

    /** Tarik tawaran dari endpoint inbox; jika item baru berbeda dari terakhir, bunyikan lagi. */
    private suspend fun pollInboxOnce() {
        val item = withContext(Dispatchers.IO) {
            try {
                RetrofitClient.realDriverApiService.inbox()
                    .takeIf { it.isSuccessful }?.body()?.data?.item
            } catch (_: Exception) {
                null
            }
        }
        val order = item?.order
        if (order == null) {
            // With no offer pending the id is reset, so if the same order is offered again later
            // it rings again.
            lastPolledOfferId = null
            return
        }
        // An order without an id is skipped and leaves lastPolledOfferId unchanged.
        val orderId = order.id ?: return
        if (orderId == lastPolledOfferId) return
        lastPolledOfferId = orderId
        // Tawaran lewat POLL padahal socket siap berarti push WS tidak sampai; bila socket belum
        // siap, sambung ulang.
        if (socketReady) {
            Log.w(TAG, "Tawaran ditemukan lewat POLL padahal WS siap: order=$orderId (push WS tidak sampai)")
        } else {
            scheduleReconnect()
        }
        val passenger = item.passenger
        val passengerName = passenger?.name ?: "Penumpang"
        // If amount_text is absent, "Rp" is prefixed to amount, e.g. 15000 → "Rp15000".
        val amountText = order.amount_text ?: "Rp${order.amount}"
        val vehicleLabel = order.vehicle_label?.takeIf { it.isNotBlank() }
        // Example: "<vehicle> · <passenger> · <pickup> → <dropoff> · <amount>". The vehicle part
        // is omitted when blank, the arrow part when dropoff is null.
        val body = buildString {
            if (vehicleLabel != null) append(vehicleLabel).append(" · ")
            append(passengerName).append(" · ")
            append(order.pickup_text ?: "")
            order.dropoff_text?.let { append(" → ").append(it) }
            append(" · ").append(amountText)
        }
        DriverOfferCenter.onOfferArrived(this, mapOf(
            "type" to "driver_offer",
            "order_id" to orderId,
            "title" to "Pesanan masuk",
            "body" to body,
            "amount_text" to amountText,
            "vehicle_label" to (vehicleLabel ?: ""),
            "service_label" to (order.service_label ?: ""),
            "channel_id" to "order"
        ))
    }

    /** App di-swipe dari recents: pertahankan status online bila sebelumnya diminta. */
    override fun onTaskRemoved(rootIntent: Intent?) {
        if (active || wasOnlineRequested()) {
            // Re-promote first, so the foreground notification stays up after the task is removed.
            promoteForeground()
            if (!active) runOnlineFlow()
            // connectSocket() returns while not active, so this only matters when already online
            // without a socket.
            if (ws == null) connectSocket()
        }
        super.onTaskRemoved(rootIntent)
    }

    // ── Lacak lokasi selama online ──────────────────────────────────────────

    /** Laporkan lokasi periodik langsung dari SERVICE (tidak hanya dari Activity) supaya server
     *  menerima koordinat walau layar terkunci / app di background. Dibaca dari [LocationRepository]
     *  (disuplai [LocationService] yang juga foreground → GPS tetap menyala saat background). */
    private fun startLocationReporter() {
        locationJob?.cancel()
        locationJob = scope.launch {
            while (active) {
                // Without a location nothing is sent or stored on this pass, but the loop still
                // waits the full interval.
                LocationRepository.currentLocation.value?.let { loc ->
                    persistCoords(loc.latitude, loc.longitude)
                    sendWsLocation(loc.latitude, loc.longitude)
                }
                delay(LOCATION_UPDATE_MS)
            }
        }
    }

    /** Kirim frame `location` lewat socket bila socket sudah siap. */
    private fun sendWsLocation(lat: Double, lng: Double) {
        val socket = ws
        if (socket == null || !socketReady) return
        try {
            socket.send(JsonObject().apply {
                addProperty("type", "location")
                addProperty("lat", lat)
                addProperty("lng", lng)
            }.toString())
        } catch (_: Exception) {}
    }

    // ── Notifikasi foreground service (membuktikan ke pengguna service TIDAK mati) ──

    private fun createChannel() {
        // Notification channels exist only on API 26+; older versions use the builder priority
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(CHANNEL_ID, "Driver Online", NotificationManager.IMPORTANCE_LOW)
            .apply { description = "Menjaga driver tetap menerima pesanan"; setShowBadge(false) }
        nm.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        val open = Intent(this, DriverLiveActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
        )
        // Request codes 1 and 2 keep the two PendingIntents distinct. FLAG_UPDATE_CURRENT replaces
        // their extras on each rebuild.
        val tap = PendingIntent.getActivity(this, 1, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // Menggeser notifikasi tidak mematikan service: deleteIntent memicu promote ulang kartu status.
        val dismiss = Intent(this, DriverLiveService::class.java).apply { action = ACTION_NOTIF_DISMISSED }
        val dismissIntent = PendingIntent.getService(this, 2, dismiss, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // "Connected" needs both online and a socket that has seen a server frame.
        val state = if (active && socketReady) "Connected" else "Disconnected"
        val title = if (active) "Melu Driver — $state" else "Melu Driver — Disconnected"
        val body = when {
            !active -> "Driver Offline"
            socketReady -> "Status Server: Connected | Menjaga koneksi pesanan"
            else -> "Status Server: Disconnected | Menghubungkan ulang..."
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_car).setContentTitle(title).setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(tap).setDeleteIntent(dismissIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true).setOnlyAlertOnce(true).setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).build()  // tampilkan meski layar terkunci
            .also {
                // Flags are also set on the built Notification, besides setOngoing(true).
                it.flags = it.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR or
                    Notification.FLAG_FOREGROUND_SERVICE
            }
    }

    /** Perbarui judul shade sesuai realita koneksi yang sedang dipakai DriverLiveService. */
    private fun updateNotification() { if (active) promoteForeground() }

    /** Tampilkan/perbarui notifikasi foreground; API 29+ dengan tipe layanan location. */
    private fun promoteForeground() {
        val notification = buildNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29+ the type passed must be one declared for this service in the manifest, or
            // startForeground throws.
            startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIF_ID, notification)
        }
    }

    // ── Persistensi permintaan online + koordinat terakhir (fallback saat lokasi live belum ada) ──

    private fun prefs() = getSharedPreferences("driver_live_service", MODE_PRIVATE)
    /**
     * The parameter shadows the `active` field and only writes the stored request flag.
     */
    private fun persistRequested(active: Boolean) { prefs().edit().putBoolean("requested", active).apply() }
    private fun wasOnlineRequested(): Boolean = prefs().getBoolean("requested", false)
    private fun persistCoords(lat: Double, lng: Double) {
        // SharedPreferences has no double type. Raw bits in a long round-trip the value exactly.
        prefs().edit().putLong("lat", lat.toRawBits()).putLong("lng", lng.toRawBits()).apply()
    }
    private fun lastCoords(): Pair<Double, Double>? {
        // This is null only if coordinates were never stored; a stored 0,0 is returned as a pair.
        val p = prefs(); if (!p.contains("lat") || !p.contains("lng")) return null
        return Double.fromBits(p.getLong("lat", 0L)) to Double.fromBits(p.getLong("lng", 0L))
    }

    // Kait log debug; sengaja kosong.
    private fun dbg(msg: () -> String) {}

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy only by the same instance. Companion calls are
         * silently skipped when it is null.
         */
        @Volatile private var instanceRef: DriverLiveService? = null

        /** Apakah service sedang online. */
        @Volatile var isRunning: Boolean = false
            private set

        /** Handler tawaran yang dapat dipasang dari luar. */
        @Volatile var offerHandler: (() -> Unit)? = null

        /** Dipanggil saat socket menerima `order_canceled`. */
        @Volatile var cancelDecidedHandler: (() -> Unit)? = null

        /** Status UI terakhir yang diinginkan (true = app tampil di depan). Default true. */
        @Volatile private var desiredForeground = true

        const val ACTION_ONLINE = "id.belderia.driverapp.action.DRIVER_ONLINE"
        const val ACTION_OFFLINE = "id.belderia.driverapp.action.DRIVER_OFFLINE"
        const val ACTION_NOTIF_DISMISSED = "id.belderia.driverapp.action.DRIVER_NOTIF_DISMISSED"
        const val ACTION_FOREGROUND = "id.belderia.driverapp.action.DRIVER_FG"
        const val EXTRA_LAT = "extra_lat"
        const val EXTRA_LNG = "extra_lng"
        const val EXTRA_FG = "extra_fg"

        const val CHANNEL_ID = "driver_live"
        const val NOTIF_ID = 2468
        const val TAG = "DriverWS"
        const val LOCATION_UPDATE_MS = 20_000L
        private const val OFFER_POLL_FAST_MS = 2_000L
        private const val OFFER_POLL_READY_MS = 8_000L
        private val listeners = CopyOnWriteArrayList<(Boolean, String?) -> Unit>()

        /** Dengarkan perubahan status service (aktif + pesan error terakhir). */
        fun addStateListener(l: (Boolean, String?) -> Unit) {
            listeners.add(l)
        }

        fun removeStateListener(l: (Boolean, String?) -> Unit) {
            listeners.remove(l)
        }

        /** Mulai sesi ONLINE (presence backend online + jaga pesanan). Koordinat opsional — 0,0 berarti
         *  pakai lokasi live atau koordinat tersimpan. */
        fun startOnline(context: Context, lat: Double, lng: Double) {
            val i = Intent(context, DriverLiveService::class.java)
                .setAction(ACTION_ONLINE)
                .putExtra(EXTRA_LAT, lat).putExtra(EXTRA_LNG, lng)
            // startForegroundService requires startForeground soon after start; onCreate does this
            // before any work.
            ContextCompat.startForegroundService(context, i)
        }

        /** Berhenti ONLINE → service offline, presence mati, GPS berhenti. */
        fun stopOffline(context: Context) {
            // Selalu lewat startForegroundService agar perintah offline sampai ke service.
            val i = Intent(context, DriverLiveService::class.java).setAction(ACTION_OFFLINE)
            // This starts the service even if it is not running. onCreate promotes it briefly,
            // then ACTION_OFFLINE stops it.
            ContextCompat.startForegroundService(context, i)
        }

        /** Catat visible/hidden UI; bila service hidup, kirim frame status ke WebSocket. */
        fun setForeground(context: Context, foreground: Boolean) {
            desiredForeground = foreground
            // Posted to the main thread. If no instance exists, only the stored value changes and
            // it is sent on the next socket open.
            instanceRef?.let { service -> Handler(Looper.getMainLooper()).post { service.sendSocketStatus(foreground) } }
        }

        /** Apakah supir meminta driver-live (ON) — survive kill, dipakai untuk sinkron tombol awal. */
        fun wasRequested(context: Context): Boolean =
            context.getSharedPreferences("driver_live_service", MODE_PRIVATE).getBoolean("requested", false)

        /** Jalankan ulang sesi online bila sebelumnya diminta dan sesi login masih ada. */
        @JvmStatic
        fun restoreIfRequested(context: Context): Boolean {
            // Already online counts as restored, without sending a new start.
            if (isRunning) return true
            if (!wasRequested(context)) return false
            if (!DriverSession.token(context).isNullOrBlank()) {
                // 0,0 makes ACTION_ONLINE use the stored coordinates, or the live location once
                // the flow runs.
                startOnline(context, 0.0, 0.0)
                return true
            }
            return false
        }

        // ── Langganan chat dibingkai ke WS yang SAMA (tanpa koneksi berlapis) ──

        @Volatile private var chatOrder: String? = null

        /** Daftarkan order chat agar terima realtime lewat socket supir. Diulang otomatis saat `ready`. */
        fun subscribeChat(orderId: String) {
            // This is remembered even with no running instance; the next `ready` subscribes it.
            chatOrder = orderId
            instanceRef?.applyChatSubscription(orderId)
        }

        fun unsubscribeChat(orderId: String) {
            if (chatOrder == orderId) chatOrder = null
            instanceRef?.clearChatSubscription(orderId)
        }
    }
}
