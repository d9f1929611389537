package id.belderia.driverapp.home

import android.app.Activity
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import id.belderia.driverapp.AppTest
import id.belderia.driverapp.R
import id.belderia.driverapp.location.LocationRepository
import id.belderia.driverapp.stub.MapStandIn
import id.belderia.driverapp.stub.rp
import id.belderia.driverapp.ui.history.TripHistoryActivity
import id.belderia.driverapp.ui.history.TripHistoryAdapter
import id.belderia.driverapp.ui.leaderboard.LeaderboardActivity
import id.belderia.driverapp.ui.main.MainActivity
import id.belderia.driverapp.ui.rating.RatingActivity
import id.belderia.driverapp.ui.wizard.DailyPreferenceWizardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.util.Locale


/** Binds adapter row [pos] into a fresh holder, as the list would show it. */
internal fun RecyclerView.row(pos: Int): View = adapter!!.let { a ->
    a.createViewHolder(this, a.getItemViewType(pos)).also { a.bindViewHolder(it, pos) }.itemView
}

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

class HomeTest : AppTest() {

    /** A served booking driven to COMPLETED by the driver (after the passenger cancels any trip left live), optionally rated. */
    private fun completedTrip(pax: String, rating: Int? = null): String {
        api("GET", "active")["item"].takeIf { it.isJsonObject }?.let { control("POST", "orders/${it.asJsonObject["order"].asJsonObject["id"].asString}/cancel", "{}") }
        val id = api("POST", "bookings", booking(pax))["id"].asString
        val order = api("POST", "bookings/$id/serve", "{}")["order"].asJsonObject["id"].asString
        listOf("arrive", "start", "complete").forEach { api("POST", "orders/$order/$it", "{}") }
        rating?.let { control("POST", "orders/$order/rate", """{"rating":$it,"note":"$pax"}""") }
        return order
    }

    private fun booking(pax: String) = """{"passenger_name":"$pax","pickup_lat":-6.2,"pickup_lng":106.8,"dropoff_lat":-6.21,""" +
        """"dropoff_lng":106.83,"scheduled_at":"${Instant.now().plusSeconds(3600)}","service_type":"mobil"}"""

    @Test
    fun homeCardsShowTodaysStats() {
        loginAs(DRIVER)
        completedTrip("Home")
        api("POST", "bookings", booking("Nanti"))
        val s = api("GET", "stats")
        val rank = api("GET", "leaderboard?tab=orders&period=month&limit=1")["me"].asJsonObject["rank"].asInt
        val home = open<MainActivity>().window.decorView
        fun card(id: Int) = home.findViewById<View>(id).text(R.id.tv_stat_value)
        await("stats") { card(R.id.stat_my_trip) == s["trips_today"].asString }
        assertEquals(s["bookings_pending"].asString, card(R.id.stat_booking))
        assertEquals("#$rank", card(R.id.stat_leaderboard))
        assertEquals(rp(s["earnings_today"].asLong), home.text(R.id.tv_earnings))
    }

    /** Opens the daily wizard for [DRIVER] at its first step; returns it and its Next button. */
    private fun wizard(): Pair<DailyPreferenceWizardActivity, TextView> {
        loginAs(DRIVER)
        val w = open<DailyPreferenceWizardActivity>()
        val next = w.findViewById<TextView>(R.id.btn_wizard_next)
        await("step 1") { next.isEnabled && next.text == "Lanjut" }
        return w to next
    }

    @Test
    fun dailyWizardSavesPreferences() {
        val (w, next) = wizard()
        fun tap(id: Int) = w.findViewById<View>(id).performClick()
        tap(R.id.item_opt_pribadi); next.performClick()
        await("units") { (w.findViewById<ViewGroup>(R.id.container_vehicle_items)?.childCount ?: 0) > 0 }
        next.performClick()
        tap(R.id.item_achieve_3); next.performClick()
        next.performClick()
        tap(R.id.item_send_belum); next.performClick()
        await("saved") { lastToast() == "Preferensi harian tersimpan." }
        assertTrue(w.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(w).resultCode)
        val p = api("GET", "preferences")["preferences"].asJsonObject
        assertEquals("150 KM/5 Per Jam", p["daily_achievement"].asString)
        assertEquals("belum", p["melu_send_status"].asString)
        assertEquals(12, p["vehicle_unit"].asJsonObject["id"].asInt)
    }

    @Test
    fun wizardNextWaitsForTheNewTypesUnits() {
        val (w, next) = wizard()
        stub.holding { w.findViewById<View>(R.id.item_opt_sewa).performClick(); next.performClick(); next.performClick() }
        assertNull(w.findViewById<View>(R.id.item_achieve_1))
    }

    @Test
    fun lateRegisteredUnitsKeepTheRentalChoice() {
        val (w, next) = wizard()
        val late = stub.stalling("registered-vehicles") {
            w.findViewById<View>(R.id.item_opt_pribadi).performClick(); next.performClick()
            val progress = w.findViewById<View>(R.id.progress_vehicles)
            w.onBackPressedDispatcher.onBackPressed()
            w.findViewById<View>(R.id.item_opt_sewa).performClick(); next.performClick()
            await("rental units") { (w.findViewById<ViewGroup>(R.id.container_vehicle_items)?.childCount ?: 0) > 1 }
            w.findViewById<ViewGroup>(R.id.container_vehicle_items).getChildAt(1).performClick()
            progress
        }
        await("late registered units") { late.visibility == View.GONE }
        assertEquals(w.rentalUnits[1].id, w.preferencesJson()["vehicle_unit_id"].asLong)
    }

    @Test
    fun tripHistoryPagesOnScroll() {
        loginAs(DRIVER)
        repeat(16) { completedTrip("Riwayat $it") }
        val rv = open<TripHistoryActivity>().findViewById<RecyclerView>(R.id.rv_history)
        await("page 1") { rv.adapter!!.itemCount == 15 }
        assertEquals("Riwayat 15", rv.row(0).text(R.id.tv_passenger))
        idle()
        rv.scrollBy(0, 100_000)
        await("page 2") { (rv.adapter as TripHistoryAdapter).itemCount() > 15 }
        assertEquals("Riwayat 0", rv.row(15).text(R.id.tv_passenger))
    }

    @Test
    fun failedHistoryRefreshKeepsPaging() {
        loginAs(DRIVER)
        repeat(16) { completedTrip("Ulang $it") }
        val c = screen<TripHistoryActivity>()
        val rv = c.get().findViewById<RecyclerView>(R.id.rv_history)
        await("page 1") { rv.adapter!!.itemCount == 15 }
        stub.failNext("history")
        c.pause().resume()
        await("page 2") { rv.scrollBy(0, -100_000); rv.scrollBy(0, 100_000); (rv.adapter as TripHistoryAdapter).itemCount() > 15 }
        assertEquals("Ulang 0", rv.row(15).text(R.id.tv_passenger))
    }

    @Test
    fun ratingsShowSummaryAndRows() {
        loginAs(DRIVER)
        completedTrip("Penilai", rating = 4)
        val s = api("GET", "stats")
        val a = open<RatingActivity>()
        await("summary") { a.window.decorView.text(R.id.tv_summary_count) == "${s["rating_count"].asInt} penilaian dari pelanggan" }
        assertEquals("%.2f".format(Locale.US, s["rating_avg"].asDouble), a.window.decorView.text(R.id.tv_summary_avg))
        val rv = a.findViewById<RecyclerView>(R.id.rv_ratings)
        await("rows") { rv.adapter!!.itemCount > 0 }
        assertEquals("Penilai", rv.row(0).text(R.id.tv_note))
    }

    @Test
    fun leaderboardByTabAndPeriod() {
        loginAs(DRIVER)
        completedTrip("Peringkat")
        val a = open<LeaderboardActivity>()
        val v = a.window.decorView
        fun me(tab: String, period: String) = api("GET", "leaderboard?tab=$tab&period=$period")["me"].asJsonObject
        val orders = me("orders", "month")
        await("orders") { v.text(R.id.tv_me_rank) == "#${orders["rank"].asInt}" }
        assertEquals("${orders["orders"].asInt} trip", v.text(R.id.tv_me_value))
        a.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        await("distance") { v.text(R.id.tv_me_value) == me("distance", "month")["distance_text"].asString }
        a.findViewById<View>(R.id.period_today).performClick()
        val today = me("distance", "today")
        await("today") { v.text(R.id.tv_me_rank) == "#${today["rank"].asInt}" && v.text(R.id.tv_me_value) == today["distance_text"].asString }
    }

    @Test
    fun driverMarkerOnTheNewMapAfterTheHomeViewIsRebuilt() {
        loginAs(DRIVER)
        val main = open<MainActivity>()
        fun fix(lat: Double) = LocationRepository.update(Location("gps").apply { latitude = lat; longitude = 106.828 })
        fun driver() = MapStandIn.of(main)?.markers?.singleOrNull { it.title == "Saya (Driver)" }
        fix(-6.176)
        await("marker") { driver() != null }
        val home = main.supportFragmentManager.findFragmentByTag("home")!!
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        idle()
        fix(-6.177)
        await("marker on the new map") { driver()?.position?.latitude == -6.177 }
    }

    @Test
    fun periodTappedDuringLoadStillLoads() {
        loginAs(DRIVER)
        completedTrip("Periode")
        val today = api("GET", "leaderboard?tab=orders&period=today")["me"].asJsonObject
        val v = stub.holding { open<LeaderboardActivity>().also { it.findViewById<View>(R.id.period_today).performClick() } }.window.decorView
        await("today") { v.text(R.id.tv_me_rank) == "#${today["rank"].asInt}" }
        assertEquals("${today["orders"].asInt} trip", v.text(R.id.tv_me_value))
    }

    private companion object { const val DRIVER = "KOP-100002" }
}
