/*
 * Checks the map place picker. A search suggestion moves the camera and fills the address, and Use
 * returns that address with its coordinates as extras. One test carries the result back into the
 * create order form's origin field. The other pans away and presses Use at once, to check that the
 * address follows the new point.
 */
package id.belderia.driverapp.orders

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import id.belderia.driverapp.AppTest
import id.belderia.driverapp.R
import id.belderia.driverapp.stub.MapStandIn
import id.belderia.driverapp.ui.components.LocationFieldView
import id.belderia.driverapp.ui.nextorder.CreateOrderActivity
import id.belderia.driverapp.ui.nextorder.GeoPick
import id.belderia.driverapp.ui.nextorder.PlacePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlacePickerTest : AppTest() {
    @Test
    fun pickPlaceOnMap() {
        loginAs("KOP-100002")
        val form = open<CreateOrderActivity>(Intent(app, CreateOrderActivity::class.java).putExtra("extra_mode", "mode_route"))
        form.findViewById<View>(R.id.row_pick_map).performClick()
        val request = started(PlacePickerActivity::class.java)
        // Built from the intent that the form's map row started, so the result can be returned
        // against that request.
        val picker = Robolectric.buildActivity(PlacePickerActivity::class.java, request).setup().get()
        await("map") { MapStandIn.of(picker) != null }
        choose(picker.findViewById<EditText>(R.id.et_search), "Monas")
        val monas = LatLng(-6.1754, 106.8272)
        val address = picker.findViewById<TextView>(R.id.tv_address)
        // Both the camera target and the address must match before Use is pressed.
        await("camera at Monas") { MapStandIn.of(picker)!!.camera.target == monas && address.text.startsWith("Monumen") }
        assertEquals("Monumen Nasional (Monas), Gambir, Jakarta Pusat", address.text.toString())
        picker.findViewById<View>(R.id.btn_use).performClick()
        val result = shadowOf(picker).resultIntent
        assertEquals(address.text.toString(), result.getStringExtra("extra_pick_address"))
        assertEquals(monas.latitude, result.getDoubleExtra("extra_pick_lat", 0.0), 1e-9)
        assertEquals(monas.longitude, result.getDoubleExtra("extra_pick_lng", 0.0), 1e-9)
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, result)
        // The form turns the three extras into the origin's picked GeoPick.
        assertEquals(GeoPick(address.text.toString(), monas.latitude, monas.longitude), form.findViewById<LocationFieldView>(R.id.loc_origin).picked)
    }

    @Test
    fun useRightAfterPanGivesTheNewPointsAddress() {
        loginAs("KOP-100002")
        val picker = open<PlacePickerActivity>()
        await("map") { MapStandIn.of(picker) != null }
        choose(picker.findViewById<EditText>(R.id.et_search), "Monas")
        await("Monas") { picker.findViewById<TextView>(R.id.tv_address).text.startsWith("Monumen") }
        // Pans to the Blok M coordinates and presses Use after a single idle, so the result must
        // come from the new position and not from the earlier Monas address.
        MapStandIn.of(picker)!!.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-6.2443, 106.7993), 17f))
        idle()
        picker.findViewById<View>(R.id.btn_use).performClick()
        await("result") { picker.isFinishing }
        assertEquals("Blok M Square, Jl. Melawai, Kebayoran Baru, Jakarta Selatan", shadowOf(picker).resultIntent.getStringExtra("extra_pick_address"))
    }
}
