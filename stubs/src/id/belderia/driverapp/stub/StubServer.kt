// Stand-in for the app's backend, for tests and the local start: the HTTP API under api/v1/ and the ws/driver
// socket on okhttp3 MockWebServer, state in memory, seeded from stubs/seed/*.json (that folder under the working
// dir, else the classpath at /seed/ or /). In tests: StubServer(offerTimeoutMs = …).start(0) gives the base URL.
// Standalone: main(port = 4000, seed dir = stubs/seed). control/… endpoints play the passenger and WhatsApp side.
package id.belderia.driverapp.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLEncoder
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

class StubServer(seedDir: File = File("stubs/seed"), private val offerTimeoutMs: Long = 30_000, private val ssoTtlSec: Long = 300) {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val lock = Any()
    private val srv = MockWebServer()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-timer").apply { isDaemon = true } }
    private val rnd = SecureRandom()
    private var seq = 100L
    private var lastMs = 0L
    private val seed = listOf("drivers", "places", "catalog").map { n ->
        val f = File(seedDir, "$n.json")
        val text = if (f.exists()) f.readText() else (javaClass.getResource("/seed/$n.json") ?: javaClass.getResource("/$n.json"))?.readText()
        gson.fromJson(text ?: error("seed $n.json not found in $seedDir or on the classpath"), Seed::class.java)
    }
    private val waNumber = seed.map { it.wa_number }.first { it.isNotBlank() }
    private val drivers = seed.flatMap { it.drivers }.associateBy { it.id }
    private val saved = seed.flatMap { it.saved_places }
    private val places = seed.flatMap { it.places }
    private val pkgs = seed.flatMap { it.rental_packages }
    private val models = seed.flatMap { it.vehicle_models }.associateBy { it.code }
    private val units = seed.flatMap { it.vehicle_units }
    private val sessions = mutableMapOf<String, Pair<Long, Instant>>()
    private val ssos = mutableMapOf<String, Sso>()
    private val orders = linkedMapOf<String, Order>()
    private val offers = mutableListOf<Offer>()
    private val cancels = linkedMapOf<Long, Cancel>()
    private val bookings = linkedMapOf<Long, Booking>()
    private val files = mutableMapOf<String, Pair<String, ByteArray>>()
    private val socks = mutableMapOf<WebSocket, Sock>()
    private val routes = mutableListOf<Route>()

    private class Route(val m: String, val p: List<String>, val auth: Boolean, val h: Call.() -> Any?)

    inner class Call(val r: RecordedRequest, val a: List<String>, private val who: Driver?) {
        val me get() = who!!
        val body: JsonObject by lazy { r.body.readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject } }
        fun q(k: String) = r.requestUrl?.queryParameter(k)
        fun host() = r.getHeader("Host") ?: "${InetAddress.getLoopbackAddress().hostAddress}:${srv.port}"
        fun <T> page(all: List<T>, f: (T) -> Any?): Map<String, Any?> {
            val pg = max(1, q("page")?.toIntOrNull() ?: 1); val lim = (q("limit")?.toIntOrNull() ?: 15).coerceIn(1, 50)
            return mapOf("items" to all.drop((pg - 1) * lim).take(lim).map(f), "page" to pg, "limit" to lim, "has_more" to (all.size > pg * lim))
        }
        fun mine(id: String) = orders[id]?.takeIf { it.driverId == me.id } ?: throw Http(404, "ORDER_NOT_FOUND", "Pesanan tidak ditemukan.")
        fun nextOrder(id: String) = mine(id).takeIf { it.source == "next_order" } ?: throw Http(404, "ORDER_NOT_FOUND", "Pesanan tidak ditemukan.")
        fun need(ok: Boolean, code: String, msg: String) { if (!ok) throw Http(422, code, msg) }
    }

    private fun on(m: String, p: String, auth: Boolean = true, h: Call.() -> Any?) { routes += Route(m, p.split('/'), auth, h) }
    private fun now() = Instant.now()
    private fun hex(n: Int) = (1..n).joinToString("") { "0123456789abcdef"[rnd.nextInt(16)].toString() }
    private fun json(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
    private fun html(s: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!doctype html><meta name=viewport content='width=device-width'><body style='font-family:sans-serif'>$s")
    private fun order(id: String) = orders[id] ?: throw Http(404, "ORDER_NOT_FOUND", "Pesanan tidak ditemukan.")
    private fun live(d: Driver) = orders.values.firstOrNull { it.driverId == d.id && it.status in LIVE }
    private fun busy(d: Driver) { if (live(d) != null) throw Http(409, "DRIVER_BUSY", "Selesaikan perjalanan aktif terlebih dahulu.") }
    private fun openOffer(d: Driver) = offers.lastOrNull { it.open && it.driverId == d.id && now() < it.exp }
    private fun issue(d: Driver) = hex(32).also { sessions[it] = d.id to now().plus(Duration.ofDays(30)) }
    private fun trip(o: Order) = mapOf("order" to o.json(), "passenger" to o.pax.json())
    private fun push(driverId: Long, m: Map<String, Any?>) = socks.filter { it.value.d?.id == driverId }.keys.forEach { it.send(gson.toJson(m)) }
    private fun payStatus(o: Order) = if (o.pay == "unpaid" && o.shareExp?.isBefore(now()) == true) "expired" else o.pay
    private fun price(service: String, m: Long): Long {
        val md = models.values.first { it.category == service }
        return (md.base_fare + md.price_per_km * m / 1000 + 499) / 500 * 500
    }
    private fun eta(a: Pt?, b: Pt?, motor: Boolean) = if (a == null || b == null) null else len(path(a, b)).let {
        mapOf("distance_text" to km(it), "duration_text" to mins(secs(it, motor)))
    }
    private fun find(q: String): List<Place> {
        val toks = q.lowercase().split(Regex("[\\s,]+")).filter { it.isNotBlank() }
        return if (toks.isEmpty()) listOf() else places.filter { p -> toks.all { p.desc().lowercase().contains(it) } }
    }
    private fun newOrder(source: String, kind: String, svc: String, pt: String, p: Pt?, dt: String, d: Pt?, pax: Pax, driver: Long?, status: String?, amount: Long? = null): Order {
        val m = if (p != null && d != null) len(path(p, d)) else 0
        return Order("R${++seq}", source, kind, svc, pt, p, dt, d, m, secs(m, svc == "motor"), amount ?: price(svc, m), pax, driver, status).also { orders[it.id] = it }
    }
    private fun user(d: Driver) = rating(d).let { (avg, n) ->
        mapOf(
            "id" to d.id, "name" to d.name, "phone" to d.phone, "gender" to d.gender, "photo_url" to d.photo, "vehicle_type" to d.vehicle_type,
            "rating" to avg, "rating_count" to n, "koperasi_user_id" to d.koperasi_user_id, "koperasi_member_id" to d.member_id,
            "koperasi_id_member" to d.id_member, "koperasi_driver_status" to if (d.eligible) "verified" else "inactive",
        )
    }
    private fun rating(d: Driver): Pair<Double, Int> {
        val r = orders.values.filter { it.driverId == d.id }.mapNotNull { it.paxRating }
        return (if (r.isEmpty()) 5.0 else round(r.average() * 10) / 10) to r.size
    }
    private fun stats(d: Driver): Map<String, Any?> {
        val day = LocalDate.now(JKT).atStartOfDay(JKT).toInstant()
        val done = orders.values.filter { it.driverId == d.id && it.status == "COMPLETED" }
        val today = done.filter { it.completed!! >= day }
        val (avg, n) = rating(d); val p = d.prefs; val need = p?.next?.let { now() >= it } ?: true
        return mapOf(
            "trips_today" to today.size, "rating_avg" to avg, "rating_count" to n,
            "next_orders_today" to orders.values.count { it.driverId == d.id && it.source == "next_order" && it.created >= day },
            "bookings_pending" to bookings.values.count { it.driverId == d.id && it.status == "pending" },
            "earnings_today" to today.sumOf { net(it.amount) }, "earnings_total" to done.sumOf { net(it.amount) }, "trips_total" to done.size,
            "distance_total_m" to done.sumOf { it.distM }, "need_reconfig_driver" to need,
            "prefs_reconfig" to mapOf("need_reconfig_driver" to need, "has_preferences" to (p != null), "updated_at" to iso(p?.updated), "next_at" to iso(p?.next), "interval_hours" to 24),
        )
    }
    private fun profile(d: Driver) = stats(d).let { s ->
        mapOf(
            "profile" to mapOf(
                "id" to d.id, "name" to d.name, "email" to d.email, "phone" to d.phone, "gender" to d.gender, "photo_url" to d.photo,
                "vehicle_type" to d.vehicle_type, "rating" to s["rating_avg"], "rating_count" to s["rating_count"], "is_online" to d.online,
                "is_busy" to (live(d) != null), "member_since" to d.member_since, "total_trips" to s["trips_total"],
                "total_distance_m" to s["distance_total_m"], "total_earnings" to s["earnings_total"],
            ),
            "stats" to s,
        )
    }
    private fun unitJson(u: VUnit) = mapOf(
        "id" to u.id, "code" to u.code, "plate" to u.plate, "owner_type" to u.owner_type, "renter_name" to u.renter_name,
        "price_per_day" to u.price_per_day, "is_dummy" to false, "vehicle" to models[u.vehicle_code],
    )
    private fun rentedBy(u: VUnit) = drivers.values.firstOrNull { it.prefs?.op == "sewa" && it.prefs?.unitId == u.id }
    private fun prefs(d: Driver): Map<String, Any?> {
        val own = units.firstOrNull { it.owner_driver_id == d.id }
        val p = d.prefs ?: Prefs("pribadi", own?.vehicle_code ?: models.values.first { it.category == d.vehicle_type }.code, own?.id, 0.0, 5.0, 0.0, 20.0, ACH[0], "belum", null, null)
        return mapOf(
            "operational_vehicle" to p.op, "vehicle" to models[p.code], "vehicle_unit" to units.firstOrNull { it.id == p.unitId }?.let(::unitJson),
            "pickup_min_km" to p.pmin, "pickup_max_km" to p.pmax, "delivery_min_km" to p.dmin, "delivery_max_km" to p.dmax,
            "daily_achievement" to p.ach, "melu_send_status" to p.send,
            "slider" to mapOf("pickup" to mapOf("min" to 0, "max" to 20), "delivery" to mapOf("min" to 0, "max" to 100)),
            "updated_at" to iso(p.updated), "next_at" to iso(p.next), "reconfig_interval_hours" to 24,
        )
    }
    private fun refund(r: Long, d: Long, id: Long) = mapOf(
        "ok" to true, "refunded" to r, "refunded_text" to rp(r), "deduction" to d, "deduction_text" to rp(d),
        "ref_id" to "RF-%05d".format(id), "message" to "Dana ${rp(r)} dikembalikan ke penumpang.",
    )
    private fun closedReason(o: Order) = when (o.status) { in LIVE -> null; "COMPLETED" -> "Pesanan sudah selesai."; "CANCELED" -> "Pesanan dibatalkan."; else -> "Chat belum tersedia." }
    private fun say(o: Order, who: String, text: String?, kind: String?, cid: String?): Msg {
        closedReason(o)?.let { throw Http(409, "CHAT_CLOSED", it) }
        val t = text?.trim().orEmpty()
        if (t.isEmpty() || t.length > 1000) throw Http(422, "INVALID_MESSAGE", "Pesan kosong atau lebih dari 1000 karakter.")
        lastMs = max(System.currentTimeMillis(), lastMs + 1)
        return Msg(++seq, o.id, who, t, kind ?: "text", lastMs, cid).also { o.chat += it }
    }
    private fun ctl(o: Order) = mapOf("order" to o.json(), "pin" to o.pin, "offered_to" to offers.lastOrNull { it.open && it.o === o }?.driverId, "payment_status" to payStatus(o))

    private fun dispatchOrder(o: Order) {
        if (o.status != "SEARCHING" || offers.any { it.open && it.o === o }) return
        val p = o.p ?: return
        val d = drivers.values.filter {
            it.online && it.pos != null && it.id !in o.declined && (o.target ?: it.id) == it.id &&
                (o.service == "cargo" || it.vehicle_type == o.service) && live(it) == null && openOffer(it) == null
        }.minByOrNull { hav(it.pos!!, p) } ?: return
        val f = Offer(++seq, o, d.id, offers.count { it.o === o } + 1, now().plusMillis(offerTimeoutMs)).also { offers += it }
        timer.schedule({ synchronized(lock) { if (f.open) close(f) } }, offerTimeoutMs, TimeUnit.MILLISECONDS)
        push(d.id, mapOf(
            "type" to "offer", "order_id" to o.id, "title" to "Pesanan masuk", "body" to "${o.pickText} → ${o.dropText}",
            "passenger_name" to o.pax.name, "amount_text" to rp(o.amount), "channel_id" to "order",
        ))
    }
    private fun close(f: Offer) { f.open = false; f.o.declined += f.driverId; dispatchOrder(f.o) }
    private fun redispatch() = orders.values.filter { it.status == "SEARCHING" }.forEach(::dispatchOrder)

    init {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING

        // A. WhatsApp login challenge (never 401)
        on("POST", "api/v1/driver/auth/sso/start", auth = false) {
            val id = body.s("identifier")?.trim().orEmpty()
            need(id.length >= 6, "INVALID_IDENTIFIER", "Masukkan nomor anggota atau nomor WhatsApp (minimal 6 karakter).")
            val d = drivers.values.firstOrNull { it.id_member.equals(id, true) || it.member_id.toString() == id || msisdn(it.phone) == msisdn(id) }
                ?: throw Http(404, "MEMBER_NOT_FOUND", "Nomor anggota atau WhatsApp tidak terdaftar di koperasi.")
            val code = (1..6).joinToString("") { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[rnd.nextInt(32)].toString() }
            val s = Sso(hex(32), d, code, now().plusSeconds(ssoTtlSec)).also { ssos[it.token] = it }
            val msg = "VERIFIKASI $code"
            mapOf(
                "request_token" to s.token, "challenge" to code, "expires_at" to s.exp.epochSecond, "ttl" to ssoTtlSec, "wa_number" to waNumber,
                "phone" to mask(d.phone), "wa_message" to msg, "wa_url" to "https://wa.me/$waNumber?text=" + URLEncoder.encode(msg, "UTF-8").replace("+", "%20"),
            )
        }
        on("POST", "api/v1/driver/auth/sso/status", auth = false) {
            val s = ssos[body.s("request_token")]
            if (s?.state == "pending" && now() > s.exp) s.state = "expired"
            when (s?.state) {
                "pending" -> mapOf("state" to "pending", "remaining" to Duration.between(now(), s!!.exp).seconds)
                "approved" -> mapOf(
                    "state" to "approved", "token" to s!!.auth, "expires_at" to iso(sessions[s.auth]?.second), "user" to user(s.dr),
                    "driver" to mapOf("koperasi_user_id" to s.dr.koperasi_user_id, "member_id" to s.dr.member_id, "id_member" to s.dr.id_member,
                        "name" to s.dr.name, "phone" to s.dr.phone, "eligible" to true),
                )
                "ineligible" -> mapOf("state" to "ineligible", "reason" to s!!.dr.reason, "message" to "Akun belum memenuhi syarat driver: ${s.dr.reason}")
                else -> mapOf("state" to "expired", "message" to "Kode verifikasi kedaluwarsa atau tidak ditemukan. Silakan ulangi.")
            }
        }
        on("GET", "api/v1/driver/auth/me") { mapOf("user" to user(me)) }
        // A.4 password login and register do not exist for koperasi drivers: always refused
        listOf("login", "register").forEach { on("POST", "api/v1/driver/auth/$it", auth = false) { throw Http(401, "INVALID_CREDENTIALS", "Masuk lewat WhatsApp dengan ID koperasi.") } }

        // B. presence and push token
        on("PUT", "api/v1/driver/presence") {
            val online = body.b("online") ?: throw Http(422, "INVALID_BODY", "Field online wajib diisi.")
            val p = body.pt("")
            if (online) {
                need(p != null, "LOCATION_REQUIRED", "Lokasi belum tersedia.")
                me.pos = p; me.online = true; redispatch()
            } else { me.online = false; offers.filter { it.open && it.driverId == me.id }.forEach(::close) }
            mapOf("online" to online)
        }
        on("PUT", "api/v1/driver/fcm-token") {
            me.fcm = body.s("token")?.ifBlank { null } ?: throw Http(422, "INVALID_TOKEN", "Token wajib diisi.")
            mapOf("ok" to true)
        }

        // C. offers and the live trip
        on("GET", "api/v1/driver/inbox") {
            mapOf("item" to openOffer(me)?.let { f ->
                mapOf("offer_id" to f.id, "seq" to f.seq, "order" to f.o.json(), "passenger" to f.o.pax.json(), "pickup" to eta(me.pos, f.o.p, f.o.service == "motor"))
            })
        }
        on("POST", "api/v1/driver/orders/{id}/respond") {
            val o = order(a[0]); val f = offers.lastOrNull { it.o === o && it.driverId == me.id }
            val accept = body.b("accept") ?: throw Http(422, "INVALID_BODY", "Field accept wajib diisi.")
            if (!accept) { if (f?.open == true) close(f); return@on mapOf("accepted" to false) }
            if (f != null && f.open && now() < f.exp && o.status == "SEARCHING" && live(me) == null) {
                f.open = false; o.status = "ACCEPTED"; o.driverId = me.id
            }
            mapOf("accepted" to (o.driverId == me.id && o.status in LIVE))
        }
        on("GET", "api/v1/driver/active") { mapOf("item" to live(me)?.let(::trip)) }
        on("GET", "api/v1/driver/orders/{id}") { trip(mine(a[0])) }
        on("POST", "api/v1/driver/orders/{id}/arrive") {
            val o = mine(a[0])
            if (o.status != "ACCEPTED") throw Http(409, "INVALID_STATE", "Pesanan tidak dalam status menuju jemput (${o.status}).")
            o.status = "DRIVER_ARRIVED"; mapOf("order" to o.json())
        }
        on("POST", "api/v1/driver/orders/{id}/start") {
            val o = mine(a[0])
            if (o.status != "DRIVER_ARRIVED") throw Http(409, "INVALID_STATE", "Pesanan belum di titik jemput (${o.status}).")
            if (o.pin != null && body.s("code")?.trim()?.uppercase() != o.pin) throw Http(422, "INVALID_START_CODE", "Kode salah. Minta kode 2 karakter dari penumpang.")
            o.status = "ONGOING"; mapOf("order" to o.json())
        }
        on("POST", "api/v1/driver/orders/{id}/complete") {
            val o = mine(a[0])
            if (o.status != "ONGOING") throw Http(409, "INVALID_STATE", "Perjalanan belum dimulai (${o.status}).")
            o.status = "COMPLETED"; o.completed = now(); redispatch(); mapOf("order" to o.json())
        }
        on("POST", "api/v1/driver/orders/{id}/cancel") {
            val o = mine(a[0])
            if (o.status !in setOf("ACCEPTED", "DRIVER_ARRIVED")) throw Http(409, "INVALID_STATE", "Pesanan tidak dapat dibatalkan pada status ${o.status}.")
            o.status = "CANCELED"; o.reason = body.s("reason")?.ifBlank { null } ?: "Lainnya"; redispatch()
            mapOf("ok" to true, "order_status" to o.status, "refund" to refund(o.amount, 0, ++seq), "violation" to null, "message" to "Pesanan dibatalkan.")
        }
        on("POST", "api/v1/driver/orders/{id}/rate") {
            val o = mine(a[0]); val r = body.n("rating")?.toInt()
            if (o.status != "COMPLETED") throw Http(409, "INVALID_STATE", "Hanya pesanan selesai yang bisa dinilai.")
            if (o.driverRating != null) throw Http(409, "ALREADY_RATED", "Pesanan ini sudah dinilai.")
            need(r in 1..5, "INVALID_RATING", "Nilai harus 1 sampai 5.")
            o.driverRating = r; mapOf("rated" to true)
        }

        // D. passenger cancel requests
        on("GET", "api/v1/driver/cancellations/pending") {
            mapOf("cancellation" to cancels.values.firstOrNull { it.status == "pending" && it.o.driverId == me.id && it.o.status in LIVE }?.json())
        }
        on("POST", "api/v1/driver/cancellations/{id}/respond") {
            val c = cancels[a[0].toLongOrNull()]?.takeIf { it.o.driverId == me.id } ?: throw Http(404, "NOT_FOUND", "Permintaan pembatalan tidak ditemukan.")
            if (c.status == "pending") {
                val accept = body.b("accept") ?: throw Http(422, "INVALID_BODY", "Field accept wajib diisi.")
                if (c.o.status !in LIVE) throw Http(409, "INVALID_STATE", "Pesanan sudah tidak aktif.")
                c.status = if (accept) "accepted" else "rejected"
                if (accept) { c.o.status = "CANCELED"; c.o.reason = "Dibatalkan penumpang: ${c.reason}"; redispatch() }
            }
            val ok = c.status == "accepted"
            mapOf(
                "ok" to true, "status" to c.status, "order_status" to c.o.status, "refund" to if (ok) refund(c.o.amount - c.ded, c.ded, c.id) else null,
                "message" to if (ok) "Pesanan dibatalkan." else "Pembatalan ditolak, perjalanan dilanjutkan.",
            )
        }

        // E. maps over the seed places
        on("GET", "api/v1/maps/places/autocomplete") {
            val t = q("text")?.trim().orEmpty()
            mapOf("query" to t, "items" to (if (t.length < 3) listOf() else find(t).take(5)).map {
                mapOf("place_id" to it.id, "main_text" to it.name, "secondary_text" to it.address, "description" to it.desc())
            })
        }
        on("GET", "api/v1/maps/places/geocode") {
            val t = q("text")?.trim().orEmpty(); val p = find(t).firstOrNull()
            mapOf("address" to (p?.desc() ?: t), "lat" to p?.lat, "lng" to p?.lng)
        }
        on("GET", "api/v1/maps/places/reverse") {
            val at = Pt(q("lat")!!.toDouble(), q("lng")!!.toDouble()); val p = places.minBy { hav(at, Pt(it.lat, it.lng)) }
            mapOf("address" to (if (hav(at, Pt(p.lat, p.lng)) > 250) "Dekat " else "") + p.desc(), "lat" to at.lat, "lng" to at.lng)
        }
        on("GET", "api/v1/maps/directions") {
            val (o, d) = listOf("origin", "destination").map { k -> q(k)!!.split(',').let { Pt(it[0].trim().toDouble(), it[1].trim().toDouble()) } }
            val pth = path(o, d); val m = len(pth); val s = secs(m, q("mode") == "two_wheeler")
            val leg = mapOf("distance" to mapOf("text" to km(m), "value" to m), "duration" to mapOf("text" to mins(s), "value" to s), "start_location" to o, "end_location" to d)
            mapOf("origin" to o, "destination" to d, "mode" to q("mode"), "avoid" to q("avoid"), "routes" to listOf(
                mapOf("summary" to "Rute utama", "distance_meters" to m, "duration_seconds" to s, "legs" to listOf(leg), "path" to pth),
            ))
        }

        // F. next orders
        on("GET", "api/v1/driver/saved-places") { mapOf("items" to saved) }
        on("GET", "api/v1/driver/rental/packages") { mapOf("packages" to pkgs) }
        on("GET", "api/v1/driver/next-orders") {
            val tab = q("tab") ?: "status"
            mapOf("tab" to tab, "items" to orders.values.filter {
                it.source == "next_order" && it.driverId == me.id && if (tab == "status") it.status == null else it.kind == tab
            }.reversed().map { o ->
                mapOf(
                    "id" to o.id, "kind" to o.kind, "kind_label" to KIND[o.kind], "title" to "${KIND[o.kind]} · ${PAY[payStatus(o)]}",
                    "date_time" to LOCAL.format(o.created), "order_no" to o.no, "distance_km" to (o.distM / 1000).toInt(),
                    "distance_text" to o.json()["distance_text"], "passenger_name" to o.pax.name, "pickup_text" to o.pickText, "dropoff_text" to o.dropText, "has_detail" to true,
                )
            })
        }
        on("POST", "api/v1/driver/next-orders") {
            val svc = body.s("service_type"); val pt = body.s("pickup_text")?.trim().orEmpty()
            need(svc == "motor" || svc == "mobil", "INVALID_SERVICE", "Jenis layanan harus motor atau mobil.")
            need(pt.isNotEmpty(), "PICKUP_REQUIRED", "Lokasi jemput wajib diisi.")
            val pax = Pax(++seq, "Pelanggan", null, null)
            val o = when (body.s("kind")) {
                "route" -> {
                    val p = body.pt("pickup_"); val d = body.pt("dropoff_")
                    need(p != null && d != null, "INVALID_LOCATION", "Titik jemput dan tujuan wajib dipilih.")
                    newOrder("next_order", "route", svc!!, pt, p, body.s("dropoff_text").orEmpty(), d, pax, me.id, null)
                }
                "rental" -> {
                    val k = pkgs.firstOrNull { it.id == body.s("rental_package_id") } ?: throw Http(422, "INVALID_PACKAGE", "Paket sewa tidak ditemukan.")
                    val p = find(pt).firstOrNull()?.let { Pt(it.lat, it.lng) }
                    newOrder("next_order", "rental", svc!!, pt, p, "", null, pax, me.id, null, k.total.toLong()).also { it.pkg = k }
                }
                else -> throw Http(422, "INVALID_KIND", "Jenis pesanan harus route atau rental.")
            }
            o.pay = "unpaid"; detail(o)
        }
        on("GET", "api/v1/driver/next-orders/{id}") { detail(nextOrder(a[0])) }
        on("GET", "api/v1/driver/next-orders/{id}/share") {
            val o = nextOrder(a[0])
            if (o.shareTok == null || (q("rotate") == "1" && o.pay == "unpaid")) { o.shareTok = hex(16); o.shareExp = now().plusSeconds(900) }
            val url = "http://${host()}/pay/${o.shareTok}"
            mapOf(
                "order_id" to o.id, "order_no" to o.no, "status" to payStatus(o), "paid" to (o.paidAt != null), "started" to (o.status != null),
                "url" to url, "qr_content" to url, "expires_at" to iso(o.shareExp), "remaining_seconds" to max(0, Duration.between(now(), o.shareExp!!).seconds),
                "total_value" to rp(o.amount), "amount" to o.amount,
            )
        }
        on("GET", "api/v1/driver/next-orders/{id}/payment/status") {
            val o = nextOrder(a[0]); val st = payStatus(o)
            mapOf(
                "order_id" to o.id, "status" to st, "status_label" to PAY[st], "method" to "qris", "method_name" to "QRIS",
                "amount" to o.amount, "amount_text" to rp(o.amount), "total_amount_text" to rp(o.amount), "expires_at" to iso(o.shareExp), "paid_at" to iso(o.paidAt),
            )
        }
        on("POST", "api/v1/driver/next-orders/{id}/start") {
            val o = nextOrder(a[0])
            if (payStatus(o) != "paid") throw Http(409, "NOT_PAID", "Pesanan belum dibayar pelanggan.")
            busy(me); o.pay = "started"; o.status = "ONGOING"
            mapOf("started" to true) + trip(o)
        }
        on("GET", "api/v1/driver/drive-mode/{id}") {
            val o = mine(a[0]); val eta = eta(me.pos, o.p, o.service == "motor")
            mapOf(
                "order_id" to o.id, "kind" to o.kind, "kind_label" to KIND[o.kind], "title" to "${KIND[o.kind]} ${o.no}", "passenger_name" to o.pax.name,
                "fare_text" to rp(o.amount), "distance_text" to o.json()["distance_text"], "duration_text" to o.json()["duration_text"],
                "origin" to mapOf("text" to o.pickText, "lat" to o.p?.lat, "lng" to o.p?.lng), "destination" to mapOf("text" to o.dropText, "lat" to o.d?.lat, "lng" to o.d?.lng),
                "estimates" to mapOf("pickup" to eta?.get("duration_text"), "dropoff" to o.json()["duration_text"]),
                "path" to if (o.p != null && o.d != null) path(o.p, o.d) else listOf(),
            )
        }

        // G. bookings
        on("GET", "api/v1/driver/bookings") {
            val st = q("status")
            page(bookings.values.filter { it.driverId == me.id && (st == null || it.status == st) }.reversed()) { it.json() }
        }
        on("POST", "api/v1/driver/bookings") {
            val name = body.s("passenger_name")?.trim().orEmpty(); val p = body.pt("pickup_"); val d = body.pt("dropoff_")
            val at = runCatching { Instant.parse(body.s("scheduled_at")) }.getOrNull(); val svc = body.s("service_type")
            need(name.length >= 2, "INVALID_NAME", "Nama penumpang minimal 2 karakter.")
            need(p != null && d != null, "INVALID_LOCATION", "Titik jemput dan tujuan wajib dipilih.")
            need(at != null && at > now(), "INVALID_SCHEDULE", "Jadwal jemput harus di masa depan.")
            need(svc in SERVICE, "INVALID_SERVICE", "Jenis layanan tidak valid.")
            Booking(++seq, me.id, name, body.s("phone"), body.s("pickup_text").orEmpty(), p!!, body.s("dropoff_text").orEmpty(), d!!, at!!, svc!!, body.s("notes"))
                .also { bookings[it.id] = it }.json()
        }
        on("POST", "api/v1/driver/bookings/{id}/cancel") {
            val b = bookings[a[0].toLongOrNull()]?.takeIf { it.driverId == me.id } ?: throw Http(404, "NOT_FOUND", "Booking tidak ditemukan.")
            if (b.status != "pending") throw Http(409, "INVALID_STATE", "Booking sudah ${b.status}.")
            b.status = "canceled"; b.json()
        }
        on("POST", "api/v1/driver/bookings/{id}/serve") {
            val b = bookings[a[0].toLongOrNull()]?.takeIf { it.driverId == me.id } ?: throw Http(404, "NOT_FOUND", "Booking tidak ditemukan.")
            if (b.status != "pending") throw Http(409, "INVALID_STATE", "Booking sudah ${b.status}.")
            busy(me)
            val o = newOrder("booking", "ride", b.service, b.pickText, b.p, b.dropText, b.d, Pax(++seq, b.name, b.phone, null), me.id, "ACCEPTED")
            b.status = "served"; b.orderId = o.id; b.servedAt = now()
            mapOf("started" to true, "booking" to b.json()) + trip(o)
        }

        // H. stats, leaderboard, history, ratings
        on("GET", "api/v1/driver/stats") { stats(me) }
        on("GET", "api/v1/driver/leaderboard") {
            val tab = if (q("tab") == "distance") "distance" else "orders"; val per = q("period") ?: "today"; val t = LocalDate.now(JKT)
            val from = when (per) { "week" -> t.minusDays(t.dayOfWeek.value - 1L); "month" -> t.withDayOfMonth(1); else -> t }.atStartOfDay(JKT).toInstant()
            val key = { r: Triple<Driver, Int, Long> -> if (tab == "orders") r.second * 1_000_000_000L + r.third else r.third * 1000 + r.second }
            val all = orders.values.filter { it.status == "COMPLETED" && it.completed!! >= from }.groupBy { it.driverId!! }
                .map { (id, os) -> Triple(drivers[id]!!, os.size, os.sumOf { it.distM }) }.sortedByDescending(key)
                .mapIndexed { i, (d, n, m) ->
                    mapOf(
                        "rank" to i + 1, "driver_id" to d.id, "name" to d.name, "photo_url" to d.photo, "vehicle_type" to d.vehicle_type,
                        "rating" to rating(d).first, "orders" to n, "distance_m" to m, "distance_text" to km(m), "is_me" to (d.id == me.id),
                    )
                }
            mapOf("tab" to tab, "period" to per, "items" to all.take((q("limit")?.toIntOrNull() ?: 20).coerceIn(1, 100)), "me" to all.firstOrNull { it["is_me"] == true })
        }
        on("GET", "api/v1/driver/history") {
            page(orders.values.filter { it.driverId == me.id && it.status != null }.reversed()) {
                mapOf("source" to it.source, "source_label" to if (it.source == "next_order") "Pesanan Next Order" else "Pesanan Aplikasi") + trip(it)
            }
        }
        on("GET", "api/v1/driver/ratings") {
            page(orders.values.filter { it.driverId == me.id && it.paxRating != null }.sortedByDescending { it.ratedAt }) {
                mapOf(
                    "id" to it.id.drop(1).toLong(), "rating" to it.paxRating, "note" to it.paxNote, "created_at" to iso(it.ratedAt),
                    "passenger" to mapOf("id" to it.pax.id, "name" to it.pax.name, "photo_url" to null),
                    "order" to mapOf("id" to it.id, "order_no" to it.no, "pickup_text" to it.pickText, "dropoff_text" to it.dropText, "source" to it.source, "amount" to it.amount),
                )
            }
        }

        // I. profile and photo
        on("GET", "api/v1/driver/profile") { profile(me) }
        on("PUT", "api/v1/driver/profile") {
            body.s("name")?.trim()?.let { need(it.length >= 2, "INVALID_NAME", "Nama minimal 2 karakter."); me.name = it }
            body.s("phone")?.trim()?.takeIf { it.isNotEmpty() }?.let { need(it.count(Char::isDigit) in 9..15, "INVALID_PHONE", "Nomor telepon tidak valid."); me.phone = it }
            profile(me)
        }
        on("POST", "api/v1/driver/profile/photo") {
            val ct = r.getHeader("Content-Type").orEmpty()
            if (r.bodySize > 3L shl 20) throw Http(413, "PHOTO_TOO_LARGE", "Ukuran foto maksimal 3 MB.")
            need(r.bodySize > 0, "EMPTY_PHOTO", "Foto kosong.")
            if (!ct.startsWith("image/")) throw Http(415, "UNSUPPORTED_TYPE", "File harus berupa gambar.")
            me.photo?.let { files.remove(it.substringAfterLast('/')) }
            val name = "driver-${me.id}-${++seq}." + ct.substringAfter('/').substringBefore(';').trim().replace("jpeg", "jpg")
            files[name] = ct to r.body.readByteArray()
            me.photo = "http://${host()}/files/$name"; mapOf("photo_url" to me.photo)
        }
        on("DELETE", "api/v1/driver/profile/photo") {
            me.photo?.let { files.remove(it.substringAfterLast('/')) }; me.photo = null; mapOf("photo_url" to null)
        }
        on("GET", "files/{name}", auth = false) {
            val (ct, b) = files[a[0]] ?: throw Http(404, "NOT_FOUND", "File tidak ditemukan.")
            MockResponse().setHeader("Content-Type", ct).setBody(Buffer().write(b))
        }

        // J. daily preferences and vehicles
        on("GET", "api/v1/driver/preferences") { mapOf("preferences" to prefs(me)) }
        on("PUT", "api/v1/driver/preferences") {
            val op = body.s("operational_vehicle"); val m = models[body.s("vehicle_code")]; val u = units.firstOrNull { it.id == body.s("vehicle_unit_id")?.toDoubleOrNull()?.toLong() }
            need(m != null && when (op) {
                "pribadi" -> u?.owner_driver_id == me.id && u.vehicle_code == m.code
                "sewa" -> u?.owner_type == "rental" && u.vehicle_code == m.code && rentedBy(u).let { it == null || it === me }
                "cargo" -> m.category == "cargo"
                else -> false
            }, "INVALID_VEHICLE", "Pilihan kendaraan atau unit tidak valid.")
            val r = listOf("pickup_min_km", "pickup_max_km", "delivery_min_km", "delivery_max_km").map { body.n(it) ?: -1.0 }
            need(r[0] >= 0 && r[0] <= r[1] && r[1] <= 20 && r[2] >= 0 && r[2] <= r[3] && r[3] <= 100, "INVALID_RANGE", "Rentang jarak tidak valid.")
            val ach = body.s("daily_achievement"); val send = body.s("melu_send_status")
            need(ach in ACH && (send == "punya" || send == "belum"), "INVALID_PREFERENCES", "Target harian atau status kirim tidak valid.")
            val t = now()
            me.prefs = Prefs(op!!, m!!.code, if (op == "cargo") null else u?.id, r[0], r[1], r[2], r[3], ach!!, send!!, t, t.plus(Duration.ofHours(24)))
            mapOf("preferences" to prefs(me))
        }
        on("GET", "api/v1/driver/registered-vehicles") { mapOf("items" to units.filter { it.owner_driver_id == me.id }.map(::unitJson), "is_dummy" to false) }
        on("GET", "api/v1/driver/rental-vehicles") {
            mapOf("items" to units.filter { it.owner_type == "rental" && rentedBy(it).let { d -> d == null || d === me } }.map(::unitJson), "is_dummy" to false)
        }

        // K. chat (the passenger side is control/orders/{id}/chat…)
        on("GET", "api/v1/driver/orders/{id}/chat") {
            val o = mine(a[0])
            mapOf(
                "order_id" to o.id, "status" to o.status, "peer" to mapOf("name" to o.pax.name, "photo_url" to null, "rating" to o.pax.rating, "phone_masked" to o.pax.phone?.let(::mask)),
                "can_chat" to (o.status in LIVE), "closed_reason" to closedReason(o), "unread" to o.chat.count { it.sender != "driver" && !it.read },
                "max_length" to 1000, "last_message" to o.chat.lastOrNull()?.json(),
            )
        }
        on("GET", "api/v1/driver/orders/{id}/chat/messages") {
            val o = mine(a[0]); val lim = (q("limit")?.toIntOrNull() ?: 50).coerceIn(1, 100)
            val after = q("after")?.toLong(); val before = q("before")?.toLong()
            val cur: (Msg) -> Long = if ((after ?: before ?: 0) > 100_000_000_000) { m -> m.ms } else { m -> m.id }
            val sel = if (after != null) o.chat.filter { cur(it) > after }.let { it.take(lim) to (it.size > lim) }
            else o.chat.filter { before == null || cur(it) < before }.let { it.takeLast(lim) to (it.size > lim) }
            mapOf("items" to sel.first.map { it.json() }, "has_more" to sel.second)
        }
        on("POST", "api/v1/driver/orders/{id}/chat") {
            val o = mine(a[0]); val cid = body.s("client_id")
            val dup = o.chat.firstOrNull { cid != null && it.clientId == cid }
            val m = dup ?: say(o, "driver", body.s("body") ?: body.s("text"), body.s("kind"), cid)
            json(200, mapOf("data" to mapOf("message" to m.json(), "max_length" to 1000), "meta" to mapOf("duplicate" to (dup != null))))
        }
        on("POST", "api/v1/driver/orders/{id}/chat/read") { mine(a[0]).chat.filter { it.sender != "driver" }.forEach { it.read = true }; mapOf("ok" to true) }
        on("POST", "api/v1/driver/orders/{id}/chat/typing") { mine(a[0]); mapOf("ok" to true) }

        // Control: the passenger, WhatsApp and payment side (the app never calls these)
        on("POST", "control/sso/approve", auth = false) {
            val t = (body.s("text") ?: body.s("challenge")).orEmpty().uppercase()
            val s = ssos.values.firstOrNull { it.state == "pending" && now() <= it.exp && t.contains(it.challenge) }
                ?: throw Http(404, "CHALLENGE_NOT_FOUND", "Tidak ada permintaan verifikasi dengan kode itu.")
            if (msisdn(body.s("from") ?: s.dr.phone) != msisdn(s.dr.phone)) throw Http(403, "WRONG_SENDER", "Pesan harus dari nomor WhatsApp terdaftar.")
            if (s.dr.eligible) { s.state = "approved"; s.auth = issue(s.dr) } else s.state = "ineligible"
            mapOf("state" to s.state, "driver_id" to s.dr.id)
        }
        on("POST", "control/orders", auth = false) {
            val svc = body.s("service_type") ?: "motor"
            need(svc in SERVICE, "INVALID_SERVICE", "Jenis layanan tidak valid.")
            val (p0, d0) = places[0] to places[1]
            val pax = Pax(++seq, body.s("passenger_name") ?: "Penumpang", body.s("passenger_phone") ?: "081300000000", body.s("passenger_gender") ?: "L")
            val o = newOrder(
                "app", "ride", svc, body.s("pickup_text") ?: p0.desc(), body.pt("pickup_") ?: Pt(p0.lat, p0.lng),
                body.s("dropoff_text") ?: d0.desc(), body.pt("dropoff_") ?: Pt(d0.lat, d0.lng), pax, null, "SEARCHING", body.n("amount")?.toLong(),
            )
            o.pin = (1..2).joinToString("") { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[rnd.nextInt(32)].toString() }
            o.target = body.s("driver_id")?.toLongOrNull(); dispatchOrder(o); ctl(o)
        }
        on("GET", "control/orders/{id}", auth = false) { ctl(order(a[0])) }
        on("POST", "control/orders/{id}/cancel", auth = false) {
            val o = order(a[0])
            if (o.status != "SEARCHING" && o.status !in LIVE) throw Http(409, "INVALID_STATE", "Pesanan tidak dapat dibatalkan (${o.status}).")
            o.status = "CANCELED"; o.reason = body.s("reason") ?: "Dibatalkan penumpang"; offers.filter { it.o === o }.forEach { it.open = false }
            o.driverId?.let { push(it, mapOf("type" to "order_canceled", "order_id" to o.id, "reason" to o.reason)) }; redispatch(); ctl(o)
        }
        on("POST", "control/orders/{id}/cancel-request", auth = false) {
            val o = order(a[0])
            if (o.status !in LIVE || cancels.values.any { it.o === o && it.status == "pending" }) throw Http(409, "INVALID_STATE", "Tidak dapat meminta pembatalan sekarang.")
            val ded = when (o.status) { "ACCEPTED" -> 0L; "DRIVER_ARRIVED" -> min(5000L, o.amount); else -> o.amount / 2 }
            val c = Cancel(++seq, o, body.s("reason") ?: "Berubah rencana", o.status!!, ded).also { cancels[it.id] = it }
            push(o.driverId!!, mapOf(
                "type" to "cancel_request", "cancellation_id" to c.id, "order_id" to o.id, "stage" to STAGE[c.stage]!!.first,
                "stage_label" to STAGE[c.stage]!!.second, "reason" to c.reason, "deduction_text" to rp(ded), "refund_text" to rp(o.amount - ded),
                "title" to "Penumpang ingin membatalkan",
            ))
            c.json()
        }
        on("POST", "control/orders/{id}/rate", auth = false) {
            val o = order(a[0]); val r = body.n("rating")?.toInt()
            if (o.status != "COMPLETED" || o.paxRating != null) throw Http(409, "INVALID_STATE", "Pesanan belum selesai atau sudah dinilai.")
            need(r in 1..5, "INVALID_RATING", "Nilai harus 1 sampai 5.")
            o.paxRating = r; o.paxNote = body.s("note"); o.ratedAt = now(); mapOf("rated" to true)
        }
        on("POST", "control/orders/{id}/pay", auth = false) { pay(order(a[0])); ctl(order(a[0])) }
        on("POST", "control/orders/{id}/chat", auth = false) {
            val o = order(a[0]); val m = say(o, "passenger", body.s("body") ?: body.s("text"), null, null)
            push(o.driverId!!, mapOf("type" to "chat_message", "order_id" to o.id, "title" to o.pax.name, "preview" to m.body, "message" to m.json()))
            m.json()
        }
        on("POST", "control/orders/{id}/chat/read", auth = false) {
            val o = order(a[0]); o.chat.filter { it.sender == "driver" }.forEach { it.read = true }
            o.driverId?.let { push(it, mapOf("type" to "chat_read", "order_id" to o.id, "reader" to "passenger", "last_id" to o.chat.lastOrNull()?.id)) }
            mapOf("ok" to true)
        }
        on("POST", "control/orders/{id}/chat/typing", auth = false) {
            val o = order(a[0]); o.driverId?.let { push(it, mapOf("type" to "chat_typing", "order_id" to o.id, "from" to "passenger", "typing" to (body.b("typing") ?: true))) }
            mapOf("ok" to true)
        }
        // The share link's customer page
        on("GET", "pay/{token}", auth = false) {
            val o = byShare(a[0])
            html("<h3>Pembayaran ${o.no}</h3><p>${o.pickText}${if (o.dropText.isEmpty()) "" else " → " + o.dropText}</p><h2>${rp(o.amount)}</h2><p>${PAY[payStatus(o)]}</p>" +
                if (payStatus(o) == "unpaid") "<form method=post><button>Bayar dengan QRIS</button></form>" else "")
        }
        on("POST", "pay/{token}", auth = false) {
            val o = byShare(a[0])
            if (payStatus(o) != "unpaid") throw Http(409, "NOT_PAYABLE", "Tautan tidak dapat dibayar (${PAY[payStatus(o)]}).")
            pay(o); html("<h3>Pembayaran ${o.no} berhasil</h3><h2>${rp(o.amount)}</h2>")
        }
    }

    private fun byShare(t: String) = orders.values.firstOrNull { it.shareTok == t } ?: throw Http(404, "NOT_FOUND", "Tautan pembayaran tidak ditemukan.")
    private fun pay(o: Order) {
        if (o.pay != "unpaid") throw Http(409, "NOT_PAYABLE", "Pesanan tidak menunggu pembayaran.")
        o.pay = "paid"; o.paidAt = now()
    }
    private fun detail(o: Order) = mapOf(
        "id" to o.id, "kind" to o.kind, "kind_label" to KIND[o.kind], "created_label" to "Dibuat", "created_date_text" to LOCAL.format(o.created),
        "order_no" to o.no, "passenger_name" to o.pax.name, "pickup_text" to o.pickText, "dropoff_text" to o.dropText,
        "lines" to (o.pkg?.let { k ->
            listOf("package" to ("Paket" to k.label), "hourly" to ("Harga per jam" to rp(k.price_per_hour.toLong())), "hours" to ("Durasi" to "${k.hours} jam"))
        } ?: models.values.first { it.category == o.service }.let { md ->
            listOf("distance" to ("Jarak" to km(o.distM)), "base" to ("Tarif dasar" to rp(md.base_fare)), "per_km" to ("Tarif per km" to rp(md.price_per_km)))
        }).map { (k, v) -> mapOf("key" to k, "label" to v.first, "value" to v.second) },
        "total_label" to "Total Bayar", "total_value" to rp(o.amount), "amount" to o.amount, "coords" to mapOf("pickup" to o.p, "dropoff" to o.d),
    )

    inner class Sock : WebSocketListener() {
        var d: Driver? = null; var foreground = true; val subs = mutableSetOf<String>()
        override fun onOpen(webSocket: WebSocket, response: Response) { synchronized(lock) { socks[webSocket] = this } }
        override fun onMessage(webSocket: WebSocket, text: String) { synchronized(lock) { frame(webSocket, text) } }
        private fun frame(webSocket: WebSocket, text: String) {
            val o = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
            val me = d
            when (o.s("type")) {
                "auth" -> {
                    val s = sessions[o.s("token")]?.takeIf { it.second > now() }
                    if (s == null) { webSocket.send(gson.toJson(mapOf("type" to "error", "error" to "UNAUTHORIZED"))); webSocket.close(4001, "unauthorized") }
                    else {
                        d = drivers[s.first]
                        webSocket.send(gson.toJson(mapOf("type" to "ready", "driver_id" to s.first,
                            "server" to mapOf("pid" to ProcessHandle.current().pid(), "port" to srv.port), "connections" to socks.values.count { it.d != null })))
                    }
                }
                "location" -> { val p = o.pt(""); if (me != null && p != null) me.pos = p }
                "status" -> foreground = o.b("foreground") ?: foreground
                "chat_subscribe" -> o.s("order_id")?.takeIf { me != null }?.let { subs += it; webSocket.send(gson.toJson(mapOf("type" to "chat_ready", "order_id" to it))) }
                "chat_unsubscribe" -> subs -= o.s("order_id").orEmpty()
            }
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); drop(webSocket) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop(webSocket)
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop(webSocket)
        private fun drop(ws: WebSocket) { synchronized(lock) { socks.remove(ws) } }
    }

    /** Starts on the loopback interface; port 0 picks a free one. Returns the base URL, e.g. http://127.0.0.1:4000/ */
    fun start(port: Int = 0): String {
        srv.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                srv.takeRequest(0, TimeUnit.MILLISECONDS)
                while (stalled?.let { request.path!!.contains(it) } == true) Thread.sleep(10)
                if (failing?.let { request.path!!.contains(it) } == true) { failing = null; return json(503, mapOf("error" to "UNAVAILABLE", "message" to "Layanan sedang tidak tersedia.")) }
                val segs = request.requestUrl!!.pathSegments.filter { it.isNotEmpty() }
                if (segs == listOf("ws", "driver")) return MockResponse().withWebSocketUpgrade(Sock())
                val hits = routes.filter { r -> r.p.size == segs.size && r.p.indices.all { r.p[it].startsWith("{") || r.p[it] == segs[it] } }
                val rt = hits.firstOrNull { it.m == request.method }
                    ?: return json(if (hits.isEmpty()) 404 else 405, mapOf("error" to if (hits.isEmpty()) "NOT_FOUND" else "METHOD_NOT_ALLOWED", "message" to "Endpoint tidak dikenal: ${request.method} /${segs.joinToString("/")}"))
                return try {
                    synchronized(lock) {
                        val who = if (!rt.auth) null else request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
                            .let { sessions[it]?.takeIf { s -> s.second > now() } }?.let { drivers[it.first] }
                            ?: throw Http(401, "UNAUTHORIZED", "Sesi tidak valid atau berakhir. Silakan masuk lagi.")
                        val out = rt.h(Call(request, segs.filterIndexed { i, _ -> rt.p[i].startsWith("{") }, who))
                        out as? MockResponse ?: json(200, mapOf("data" to out))
                    }
                } catch (e: Http) {
                    json(e.code, mapOf("error" to e.error, "message" to e.message))
                } catch (e: Exception) {
                    json(400, mapOf("error" to "BAD_REQUEST", "message" to "Permintaan tidak valid: ${e.message}"))
                }
            }
        }
        srv.start(InetAddress.getLoopbackAddress(), port)
        return "http://${InetAddress.getLoopbackAddress().hostAddress}:${srv.port}/"
    }

    fun stop() { timer.shutdownNow(); srv.shutdown() }

    // In-process reads for tests
    /** Runs [block] while every answer waits, e.g. to press a button before a list has arrived. */
    fun <T> holding(block: () -> T): T = synchronized(lock, block)
    @Volatile private var stalled: String? = null
    @Volatile private var failing: String? = null
    /** Runs [block] while answers to paths containing [part] wait and the rest go on, e.g. to let one list arrive late. */
    fun <T> stalling(part: String, block: () -> T): T { stalled = part; try { return block() } finally { stalled = null } }
    /** Answers the next request whose path contains [part] with a 503, e.g. to fail one list refresh. */
    fun failNext(part: String) { failing = part }
    fun orderStatus(id: String) = synchronized(lock) { orders[id]?.status }
    fun orderPin(id: String) = synchronized(lock) { orders[id]?.pin }
    fun driverRating(id: String) = synchronized(lock) { orders[id]?.driverRating }
    fun paymentStatus(id: String) = synchronized(lock) { orders[id]?.let(::payStatus) }
    fun fcmToken(identifier: String) = synchronized(lock) { drivers.values.first { it.id_member == identifier || it.phone == identifier }.fcm }
    /** A bearer token for an eligible seed driver (member ID or phone), skipping the WhatsApp step. */
    fun tokenFor(identifier: String) = synchronized(lock) {
        issue(drivers.values.first { it.eligible && (it.id_member == identifier || it.phone == identifier) })
    }
}

fun main(args: Array<String>) {
    val url = StubServer(File(args.getOrNull(1) ?: "stubs/seed")).start(args.getOrNull(0)?.toInt() ?: 4000)
    println("Stub backend on $url (socket ${url.replace("http", "ws")}ws/driver); Ctrl+C stops it")
    Thread.currentThread().join()
}
