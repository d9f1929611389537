/*
 * Covers the driver's own route and rental orders: creating them through api or the create form,
 * listing them by tab, paying and starting them, and the drive mode screen. Most tests create an
 * order with newOrder and then follow one screen. held reads the stored order through control, and
 * stub reports order and payment status. Screens that open others are checked through started,
 * which returns the launching intent so its extras can be compared.
 */
package id.belderia.driverapp.orders

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import id.belderia.driverapp.AppTest
import id.belderia.driverapp.R
import id.belderia.driverapp.stub.MapStandIn
import id.belderia.driverapp.ui.components.LocationFieldView
import id.belderia.driverapp.ui.live.DriverLiveActivity
import id.belderia.driverapp.ui.nextorder.CreateOrderActivity
import id.belderia.driverapp.ui.nextorder.DriveModeActivity
import id.belderia.driverapp.ui.nextorder.NextOrderActivity
import id.belderia.driverapp.ui.nextorder.OrderPaymentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class NextOrderTest : AppTest() {
    @Before fun driver() { loginAs("KOP-100002"); freeDriver() }
    @After fun release() = freeDriver()

    /**
     * Reads an order's stored data through control; callers take its order object.
     */
    private fun held(id: String) = control("GET", "orders/$id")["data"].asJsonObject
    private fun mode(m: String) = Intent(app, CreateOrderActivity::class.java).putExtra("extra_mode", m)
    private fun payment(id: String) = open<OrderPaymentActivity>(Intent(app, OrderPaymentActivity::class.java).putExtra("extra_order_id", id))
    /**
     * Presses the primary button and expects the payment screen for the new order while the form
     * closes. Returns the new id and its stored order.
     */
    private fun createdOrder(form: CreateOrderActivity): Pair<String, com.google.gson.JsonObject> {
        form.findViewById<View>(R.id.btn_primary).performClick()
        val id = started(OrderPaymentActivity::class.java).getStringExtra("extra_order_id")!!
        assertTrue(form.isFinishing)
        return id to held(id)["order"].asJsonObject
    }

    @Test
    fun nextOrdersByTab() {
        val (route, rental) = newOrder("route") to newOrder("rental")
        val (routeNo, rentalNo) = listOf(route, rental).map { "No. " + held(it)["order"].asJsonObject["order_no"].asString }
        val screen = open<NextOrderActivity>()
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so each tab page
        // is found by adapter position.
        val pages = screen.findViewById<ViewPager2>(R.id.pager).getChildAt(0) as RecyclerView
        // Maps each row's order number text to its row view; a page that is not yet bound gives an
        // empty map.
        fun rows(tab: Int) = (pages.findViewHolderForAdapterPosition(tab)?.itemView?.findViewById<RecyclerView>(R.id.rv)?.children ?: emptySequence())
            .associateBy { it.findViewById<TextView>(R.id.tv_order_no).text.toString() }
        val action = screen.findViewById<TextView>(R.id.btn_primary)
        // Tab positions are 0 for status, 1 for route and 2 for rental. Each list shows only its
        // own kind, and the bottom action's label and create mode follow the tab.
        screen.findViewById<View>(R.id.tv_tab_route).performClick()
        await("route tab") { routeNo in rows(1) }
        assertFalse(rentalNo in rows(1))
        assertEquals("Tambah Rute", action.text.toString())
        action.performClick()
        assertEquals("mode_route", started(CreateOrderActivity::class.java).getStringExtra("extra_mode"))

        screen.findViewById<View>(R.id.tv_tab_rental).performClick()
        await("rental tab") { rentalNo in rows(2) }
        assertFalse(routeNo in rows(2))
        assertEquals("Sewa Rental", action.text.toString())

        screen.findViewById<View>(R.id.tv_tab_status).performClick()
        await("status tab") { rentalNo in rows(0) }
        // The status tab hides the bottom action, and tapping a row opens payment for that order
        // id.
        assertFalse(screen.findViewById<View>(R.id.bottom_action).isVisible)
        rows(0)[rentalNo]!!.performClick()
        assertEquals(rental, started(OrderPaymentActivity::class.java).getStringExtra("extra_order_id"))
    }

    @Test
    fun createRouteOrder() {
        val form = open<CreateOrderActivity>(mode("mode_route"))
        pick(form.findViewById(R.id.loc_origin), "Monas")
        pick(form.findViewById(R.id.loc_destination), "Blok M")
        val (_, o) = createdOrder(form)
        // The stored texts are the full suggestion labels, not the typed Monas and Blok M.
        assertEquals("Monumen Nasional (Monas), Gambir, Jakarta Pusat", o["pickup_text"].asString)
        assertEquals("Blok M Square, Jl. Melawai, Kebayoran Baru, Jakarta Selatan", o["dropoff_text"].asString)
        assertEquals(-6.2443, o["dropoff"].asJsonObject["lat"].asDouble, 1e-9)
        assertTrue(o["amount"].asLong > 0)
    }

    @Test
    fun createRentalOrderWithPackage() {
        val form = open<CreateOrderActivity>(mode("mode_rental"))
        val pkgs = form.findViewById<LinearLayout>(R.id.pkg_container)
        // Waits for all three packages to load, then chooses the second one.
        await("packages") { pkgs.childCount == 3 }
        pkgs.getChildAt(1).performClick()
        // Rental accepts a pickup typed without a suggestion and stores the text exactly as typed.
        form.findViewById<LocationFieldView>(R.id.loc_pickup).editText.setText("Stasiun Gambir")
        val (_, o) = createdOrder(form)
        assertEquals("Stasiun Gambir", o["pickup_text"].asString)
        assertEquals("rental_mobil", o["service_code"].asString)
        // The amount equals the digits of the package total label, so a label such as Rp 1.500
        // compares as 1500.
        assertEquals(pkgs.getChildAt(1).findViewById<TextView>(R.id.tv_pkg_total).text.filter(Char::isDigit).toString(), o["amount"].asString)
    }

    @Test
    fun createOrderNeedsPickedOriginAndPackage() {
        val route = open<CreateOrderActivity>(mode("mode_route"))
        route.findViewById<LocationFieldView>(R.id.loc_origin).editText.setText("Monas")
        pick(route.findViewById(R.id.loc_destination), "Blok M")
        route.findViewById<View>(R.id.btn_primary).performClick()
        // A route origin that was typed but not picked is refused.
        assertEquals("Pilih titik awal dari saran alamat (ketik lalu pilih).", lastToast())
        // pressed before the package list has arrived
        stub.holding {
            // Built inside stub.holding so the press lands before the packages arrive; the press
            // is refused and no screen is started.
            val rental = Robolectric.buildActivity(CreateOrderActivity::class.java, mode("mode_rental")).create().start().resume().get()
            rental.findViewById<LocationFieldView>(R.id.loc_pickup).editText.setText("Monas")
            rental.findViewById<View>(R.id.btn_primary).performClick()
        }
        assertEquals("Pilih salah satu paket rental", lastToast())
        assertNull(nextStarted())
    }

    @Test
    fun paymentTurnsPaidAndOrderStarts() {
        val id = newOrder()
        val pay = payment(id)
        await("pay link") { pay.findViewById<TextView>(R.id.tv_share_url).text.contains("/pay/") }
        assertEquals(held(id)["order"].asJsonObject["amount_text"].asString, pay.findViewById<TextView>(R.id.tv_total_value).text.toString())
        // Paying through control must reach the open screen, which then shows a toast and the paid
        // chip.
        control("POST", "orders/$id/pay", "{}")
        await("paid") { lastToast() == "Pembayaran diterima dari pelanggan ✓" }
        assertEquals("Pembayaran Lunas", pay.findViewById<TextView>(R.id.tv_status_chip).text.toString())
        pay.findViewById<View>(R.id.btn_start).performClick()
        started(DriverLiveActivity::class.java)
        assertTrue(pay.isFinishing)
        // Starting moves the order to ONGOING and the payment to started.
        assertEquals("ONGOING", stub.orderStatus(id))
        assertEquals("started", stub.paymentStatus(id))
    }

    @Test
    fun startBeforePaymentIsRefused() {
        val id = newOrder()
        val pay = payment(id)
        await("order shown") { pay.findViewById<View>(R.id.bottom_bar).isVisible }
        pay.findViewById<View>(R.id.btn_start).performClick()
        assertEquals("Menunggu pembayaran dari pelanggan.", lastToast())
        // A refused start leaves the stub with no order status at all.
        assertNull(stub.orderStatus(id))
    }

    @Test
    fun driveModeRunsToTheEnd() {
        val drive = open<DriveModeActivity>(Intent(app, DriveModeActivity::class.java).putExtra("extra_order_id", newOrder()))
        // Three markers mean the route has been drawn.
        await("route drawn") { MapStandIn.of(drive)?.markers?.size == 3 }
        val map = MapStandIn.of(drive)!!
        drive.findViewById<View>(R.id.btn_start).performClick()
        drive.findViewById<View>(R.id.iv_back).performClick()
        // Back during a running trip only shows a toast and does not close the screen.
        assertEquals("Perjalanan sedang berlangsung", lastToast())
        await("summary", 30_000) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_confirm_summary) != null }
        // At the end, the vehicle marker sits on the last point of the route polyline.
        assertEquals(map.polylines[0].points.last(), map.markers.first { it.title == "Kendaraan" }.position)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm_summary).performClick()
        assertTrue(drive.isFinishing)
    }
}
