/*
 * Shared helpers for the order tests, built on AppTest: freeing the driver, creating an order
 * through api, choosing an address suggestion and catching the intent that an action started.
 */
package id.belderia.driverapp.orders

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import id.belderia.driverapp.AppTest
import id.belderia.driverapp.R
import id.belderia.driverapp.ui.components.LocationFieldView
import org.robolectric.Shadows.shadowOf


/** Cancels the driver's live order, if any, so serve/start are not refused as busy. */
internal fun AppTest.freeDriver() {
    // The active item may be JSON null when no trip runs, hence the isJsonObject check before
    // cancelling.
    val live = api("GET", "active")?.asJsonObject?.get("item")
    if (live?.isJsonObject == true) control("POST", "orders/${live.asJsonObject["order"].asJsonObject["id"].asString}/cancel", "{}")
}

internal fun AppTest.newOrder(kind: String = "route"): String = api(
    "POST", "next-orders", """{"kind":"$kind","service_type":"mobil","pickup_text":"Monas","pickup_lat":-6.1754,"pickup_lng":106.8272,""" +
        """"dropoff_text":"Blok M Square","dropoff_lat":-6.2443,"dropoff_lng":106.7993,"rental_package_id":"pkg-2h"}""",
).asJsonObject["id"].asString

/** Types [text] and taps the first suggestion in the popup. */
internal fun AppTest.choose(field: EditText, text: String) {
    field.requestFocus(); field.setText(text)
    var row: View? = null
    await("suggestions for $text") {
        // Only a showing popup whose content has a suggestion view counts, and its first child is
        // the top suggestion.
        row = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView
            ?.takeIf { it.findViewById<View>(R.id.tv_suggestion_main) != null }?.let { (it as ViewGroup).getChildAt(0) }
        row != null
    }
    row!!.performClick()
}

internal fun AppTest.pick(f: LocationFieldView, text: String) { choose(f.editText, text); await("pick of $text") { f.picked != null } }

internal fun AppTest.started(cls: Class<*>): Intent {
    var i: Intent? = null
    // Each poll drains one started intent, so intents for other classes are dropped along the way.
    await(cls.simpleName) { i = nextStarted(); i?.component?.className == cls.name }
    return i!!
}
