// Stand-in for the app's backend (tests and the local start): seed and in-memory state types, JSON and
// text helpers shared by StubServer. Field names follow the app's snake_case DTO properties.
package id.belderia.driverapp.stub

import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

class Http(val code: Int, val error: String, message: String) : RuntimeException(message)

data class Pt(val lat: Double, val lng: Double)

class Driver(
    val id: Long = 0, var name: String = "", var phone: String = "", val email: String? = null, val gender: String = "L",
    val vehicle_type: String = "motor", val member_id: Long = 0, val id_member: String = "", val koperasi_user_id: Long = 0,
    val eligible: Boolean = false, val reason: String? = null, val member_since: String? = null,
) {
    @Transient var online = false; @Transient var pos: Pt? = null; @Transient var photo: String? = null
    @Transient var fcm: String? = null; @Transient var prefs: Prefs? = null
}

class Place(val id: String? = null, val label: String? = null, val name: String = "", val address: String = "", val lat: Double = 0.0, val lng: Double = 0.0) {
    fun desc() = "$name, $address"
}

class Pkg(val id: String = "", val hours: Int = 0, val label: String = "", val price_per_hour: Int = 0, val total: Int = 0)

class Model(
    val id: Long = 0, val code: String = "", val name: String = "", val category: String = "", val price_per_km: Long = 0,
    val base_fare: Long = 0, val capacity_label: String? = null, val service_codes: List<String>? = null,
)

class VUnit(
    val id: Long = 0, val code: String = "", val plate: String = "", val owner_type: String = "", val owner_driver_id: Long? = null,
    val renter_name: String? = null, val price_per_day: Long? = null, val vehicle_code: String = "",
)

class Seed(
    val wa_number: String = "", val drivers: List<Driver> = listOf(), val saved_places: List<Place> = listOf(),
    val places: List<Place> = listOf(), val rental_packages: List<Pkg> = listOf(), val vehicle_models: List<Model> = listOf(),
    val vehicle_units: List<VUnit> = listOf(),
)

class Prefs(
    val op: String, val code: String, val unitId: Long?, val pmin: Double, val pmax: Double, val dmin: Double, val dmax: Double,
    val ach: String, val send: String, val updated: Instant?, val next: Instant?,
)

class Pax(val id: Long, val name: String, val phone: String?, val gender: String?, val rating: Double = 4.9) {
    fun json() = mapOf("id" to id, "name" to name, "phone" to phone, "gender" to gender, "photo_url" to null, "rating" to rating)
}

class Msg(val id: Long, val orderId: String, val sender: String, val body: String, val kind: String, val ms: Long, val clientId: String?) {
    var read = false
    fun json() = mapOf(
        "id" to id, "order_id" to orderId, "sender_type" to sender, "kind" to kind, "body" to body,
        "created_at" to iso(Instant.ofEpochMilli(ms)), "created_at_ms" to ms, "read" to read, "mine" to (sender == "driver"),
    )
}

/** Ride orders, booking orders and next orders alike; a next order has status null until it is started. */
class Order(
    val id: String, val source: String, val kind: String, val service: String, val pickText: String, val p: Pt?,
    val dropText: String, val d: Pt?, val distM: Long, val durS: Long, val amount: Long, val pax: Pax, var driverId: Long?, var status: String?,
) {
    val no = "ORD-" + id.drop(1).padStart(5, '0'); val created: Instant = Instant.now(); val declined = mutableSetOf<Long>(); val chat = mutableListOf<Msg>()
    var pin: String? = null; var target: Long? = null; var reason: String? = null; var completed: Instant? = null
    var pay: String? = null; var paidAt: Instant? = null; var shareTok: String? = null; var shareExp: Instant? = null; var pkg: Pkg? = null
    var driverRating: Int? = null; var paxRating: Int? = null; var paxNote: String? = null; var ratedAt: Instant? = null

    fun json() = mapOf(
        "id" to id, "order_no" to no, "status" to status, "source" to source, "service_type" to service, "service_code" to "${kind}_$service",
        "service_label" to SERVICE[service], "vehicle_label" to VEHICLE[service], "pickup_text" to pickText, "dropoff_text" to dropText,
        "pickup" to p, "dropoff" to d, "distance_text" to distM.takeIf { it > 0 }?.let(::km), "duration_text" to durS.takeIf { it > 0 }?.let(::mins),
        "amount" to amount, "amount_text" to rp(amount), "fare" to fare(amount), "passenger_id" to pax.id, "driver_id" to (driverId ?: 0),
        "cancellation_reason" to reason, "created_at" to iso(created), "completed_at" to iso(completed),
    )
}

class Offer(val id: Long, val o: Order, val driverId: Long, val seq: Int, val exp: Instant) { var open = true }

class Cancel(val id: Long, val o: Order, val reason: String, val stage: String, val ded: Long) {
    val at: Instant = Instant.now(); var status = "pending"
    fun json() = mapOf(
        "id" to id, "request_no" to "CR-%05d".format(id), "order_id" to o.id, "stage" to STAGE[stage]!!.first, "stage_label" to STAGE[stage]!!.second,
        "reason" to reason, "status" to status, "deduction_amount" to ded, "deduction_amount_text" to rp(ded),
        "deduction_note" to if (ded > 0) "Potongan pembatalan tahap ini" else null, "refund_amount" to o.amount - ded,
        "refund_amount_text" to rp(o.amount - ded), "created_at" to iso(at),
    )
}

class Booking(
    val id: Long, val driverId: Long, val name: String, val phone: String?, val pickText: String, val p: Pt, val dropText: String, val d: Pt,
    val at: Instant, val service: String, val notes: String?,
) {
    val created: Instant = Instant.now(); var status = "pending"; var orderId: String? = null; var servedAt: Instant? = null
    fun json() = mapOf(
        "id" to id, "booking_no" to "BK-%05d".format(id), "passenger_name" to name, "phone" to phone, "pickup_text" to pickText, "pickup" to p,
        "dropoff_text" to dropText, "dropoff" to d, "scheduled_at" to iso(at), "service_type" to service, "notes" to notes, "status" to status,
        "order_id" to orderId, "created_at" to iso(created), "served_at" to iso(servedAt),
    )
}

class Sso(val token: String, val dr: Driver, val challenge: String, val exp: Instant) { var state = "pending"; var auth: String? = null }

val LIVE = setOf("ACCEPTED", "DRIVER_ARRIVED", "ONGOING")
val SERVICE = mapOf("motor" to "Ojek Motor", "mobil" to "Mobil", "cargo" to "Kirim Barang")
val VEHICLE = mapOf("motor" to "Motor", "mobil" to "Mobil", "cargo" to "Mobil Bak")
val KIND = mapOf("ride" to "Antar Penumpang", "route" to "Rute", "rental" to "Sewa")
val STAGE = mapOf(
    "ACCEPTED" to ("to_pickup" to "Menuju titik jemput"), "DRIVER_ARRIVED" to ("at_pickup" to "Di titik jemput"),
    "ONGOING" to ("on_trip" to "Dalam perjalanan"),
)
val PAY = mapOf(
    "unpaid" to "Menunggu pembayaran", "paid" to "Sudah dibayar", "expired" to "Tautan kedaluwarsa, buat tautan baru",
    "started" to "Perjalanan dimulai", "canceled" to "Dibatalkan",
)
val ACH = listOf("100 KM/5 Per Jam", "120 KM/5 Per Jam", "150 KM/5 Per Jam", "200 KM/8 Per Jam")
val JKT: ZoneId = ZoneId.of("Asia/Jakarta")
private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
val LOCAL: DateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm", Locale("id", "ID")).withZone(JKT)

fun iso(t: Instant?) = t?.let(ISO::format)
fun rp(n: Long) = "Rp" + "%,d".format(Locale.US, n).replace(',', '.')
fun km(m: Long) = if (m < 1000) "$m m" else "%.1f km".format(Locale.US, m / 1000.0).replace('.', ',')
fun mins(s: Long) = "${max(1, (s + 59) / 60)} menit"
fun secs(m: Long, motor: Boolean) = m * (if (motor) 144 else 180) / 1000
fun mask(p: String) = if (p.length < 8) p else p.take(4) + "*".repeat(p.length - 8) + p.takeLast(4)
fun msisdn(p: String) = p.filter(Char::isDigit).let { if (it.startsWith("0")) "62" + it.drop(1) else if (it.startsWith("8")) "62$it" else it }

fun cuts(g: Long) = listOf(g / 10, g * 2 / 100, if (g > 0) 500L else 0L)
fun net(g: Long) = g - cuts(g).sum()
fun fare(g: Long): Map<String, Any?> {
    val (app, coach, other) = cuts(g); val cut = app + coach + other
    return mapOf(
        "gross" to g, "app_fee" to app, "app_fee_label" to "Biaya aplikasi (10%)", "coaching_fee" to coach,
        "coaching_fee_label" to "Iuran pembinaan koperasi (2%)", "other_fee" to other, "other_fee_label" to "Asuransi perjalanan",
        "total_deduction" to cut, "net" to g - cut, "gross_text" to rp(g), "app_fee_text" to rp(app), "coaching_fee_text" to rp(coach),
        "other_fee_text" to rp(other), "total_deduction_text" to rp(cut), "net_text" to rp(g - cut),
    )
}

fun hav(a: Pt, b: Pt): Double {
    val h = sin(Math.toRadians(b.lat - a.lat) / 2).pow(2) +
        cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(Math.toRadians(b.lng - a.lng) / 2).pow(2)
    return 2 * 6371000.0 * asin(sqrt(h))
}

/** A street-like path: an east-west leg then a north-south leg, a point every 100 m or less. */
fun path(a: Pt, b: Pt): List<Pt> = listOf(a to Pt(a.lat, b.lng), Pt(a.lat, b.lng) to b).flatMap { (x, y) ->
    val n = max(1, (hav(x, y) / 100).toInt())
    (0 until n).map { Pt(x.lat + (y.lat - x.lat) * it / n, x.lng + (y.lng - x.lng) * it / n) }
} + b

fun len(p: List<Pt>) = p.zipWithNext(::hav).sum().roundToLong()

fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.n(k: String) = s(k)?.toDoubleOrNull()
fun JsonObject.b(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { if (it.isBoolean) it.asBoolean else it.asString.toBooleanStrictOrNull() }
fun JsonObject.pt(k: String): Pt? {
    val lat = n(k + "lat"); val lng = n(k + "lng")
    return if (lat == null || lng == null || (lat == 0.0 && lng == 0.0)) null else Pt(lat, lng)
}
