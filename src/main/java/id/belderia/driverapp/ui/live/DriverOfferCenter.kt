/*
 * Decides how each incoming driver offer reaches the driver: in-app UI while a live driver
 * Activity is in front, a system notification otherwise. Activities report onResume, onPause and
 * onDestroy here, which keeps topActivity and the foreground flag current and pushes that flag to
 * DriverLiveService when it runs. onOfferArrived hops to the main thread, then calls the
 * registered offerHandler, the fallback dialog or the notification path. The fallback dialog and
 * notification paths fetch the inbox on background coroutines, and their results return to the
 * main thread before any UI is touched. The showing flag links the fallback dialog to later
 * arrivals.
 */
package id.belderia.driverapp.ui.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.gson.JsonObject
import id.belderia.driverapp.data.network.RealUser
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.notification.DriverOfferNotifications
import id.belderia.driverapp.ui.helper.UIHelper
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * App-wide coordinator for incoming driver offers.
 *
 *  1. When an offer arrives, it is posted here.
 *  2. If the app is in foreground and a driver screen is active, the offer is shown
 *     through [DriverLiveService.offerHandler], or a fallback order dialog when no
 *     handler is registered.
 *  3. If the app is in background, the offer is posted as a notification
 *     via [DriverOfferNotifications].
 */
object DriverOfferCenter {
    private const val TAG = "OfferFlow"
    private fun dbg(msg: () -> String) { /* disabled */ }

    /**
     * SupervisorJob keeps one failed network coroutine from cancelling the scope, so later offers
     * can still launch work.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default
    )

    @Volatile private var topActivity: Activity? = null
    @Volatile private var isAppForeground = false
    /**
     * Only presentFallback and its dialog callbacks set or clear this, so offers shown through
     * offerHandler are never de-duplicated.
     */
    @Volatile private var showing = false

    /** True when some driver Activity is in foreground. */
    fun isAppForeground(): Boolean = isAppForeground

    /** Set by an Activity in onResume so we know which Activity can show the offer UI. */
    fun onActivityResumed(activity: Activity) {
        dbg { "activityResumed=${activity.javaClass.simpleName}" }
        topActivity = activity
        isAppForeground = true
        // Driver Activity resumed → tell the driver socket we're foreground.
        syncSocketForeground(activity.applicationContext)
    }

    /** Activity paused. Clear [topActivity] if it was this one. */
    fun onActivityPaused(activity: Activity) {
        dbg { "activityPaused=${activity.javaClass.simpleName}" }
        if (topActivity === activity) topActivity = null
        // The flag is recomputed from topActivity, so pausing an Activity that another resumed
        // Activity has already replaced leaves the app in the foreground.
        isAppForeground = topActivity != null
        syncSocketForeground(activity.applicationContext)
    }

    /** The currently-resumed driver Activity, if any. */
    fun currentActivity(): Activity? = topActivity?.takeIf { !it.isFinishing && !it.isDestroyed }

    /** Activity finishing. Clear if it was the top one. */
    fun onActivityDestroyed(activity: Activity) {
        if (topActivity === activity) topActivity = null
        isAppForeground = topActivity != null
    }

    /** Push the current foreground state up to the running driver service. */
    private fun syncSocketForeground(context: Context) {
        try {
            // The state is only pushed while the service runs, and any exception from the service
            // call is swallowed so lifecycle callbacks never throw.
            if (DriverLiveService.isRunning) DriverLiveService.setForeground(context, isAppForeground)
        } catch (_: Exception) {}
    }

    /**
     * Central entry point whenever a time-critical offer arrives.
     */
    fun onOfferArrived(context: Context, data: Map<String, String>? = null) {
        // Posting to the main looper orders this check after pending dialog callbacks that clear
        // showing, and lets callers on any thread use this method.
        Handler(Looper.getMainLooper()).post {
            val activity = topActivity
            // The flag alone is not enough: a finishing or destroyed Activity counts as
            // background, so the offer becomes a notification.
            val fg = isAppForeground && activity != null && !activity.isFinishing && !activity.isDestroyed
            dbg { "offerArrived fg=$fg showing=$showing order=${data?.get("order_id")}" }

            // De-duplicate: if we're already showing the dialog, this is a duplicate signal.
            if (fg && showing) return@post

            if (fg) {
                val offerHandler = DriverLiveService.offerHandler
                if (offerHandler != null) {
                    offerHandler()               // device-styled sheet
                } else {
                    presentFallback(context, data)   // no handler → fallback dialog
                }
            } else {
                notifyBackground(context, data)
            }
        }
    }

    // Fallback when no offer handler is registered: fetch the current inbox order
    // and show its details in a dialog.
    private fun presentFallback(context: Context, data: Map<String, String>? = null) {
        val activity = topActivity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            // The Activity can vanish before this runs, so the offer goes to a notification
            // instead.
            notifyBackground(context, data); return
        }
        // Set before the inbox fetch, so duplicate arrivals during the network call are dropped.
        showing = true
        scope.launch {
            val item = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.realDriverApiService.inbox()
                    if (resp.isSuccessful) resp.body()?.data?.item else null
                } catch (_: Exception) { null }
            }
            Handler(Looper.getMainLooper()).post {
                val order = item?.order
                val passenger = item?.passenger ?: RealUser()
                // An empty or failed inbox shows nothing at all, not even a notification, and
                // releases the de-duplication flag.
                if (order == null) { showing = false; return@post }

                val act = topActivity
                // Checked again because the Activity may have paused or finished during the fetch.
                if (act == null || act.isFinishing || act.isDestroyed) {
                    showing = false; notifyBackground(context, data); return@post
                }

                val genderLbl = passenger.genderLabel
                val passengerLine = (passenger.name ?: "Penumpang") +
                        if (!genderLbl.isNullOrBlank()) " · $genderLbl" else ""
                // Null parts are dropped, e.g. distance "1.2 km" with no duration gives "1.2 km";
                // both null gives "", which the ifBlank default below replaces.
                val pickupEta = listOfNotNull(item?.pickup?.distance_text, item?.pickup?.duration_text)
                    .joinToString(" / ")
                val tripRoute = listOfNotNull(order.distance_text, order.duration_text)
                    .joinToString(" / ")
                val id = order.id ?: ""
                // Without amount_text the raw amount is prefixed, e.g. an amount of 15000 gives
                // "Rp15000".
                val fare = order.amount_text ?: "Rp${order.amount}"

                // Each button first clears showing, then sends its decision off the main thread;
                // accept keeps the dialog's Activity, reject only the context. The rating is
                // formatted with Locale.US so a value like 4.56 shows as "4.6" with a dot.
                UIHelper.showIncomingOrderDialog(
                    act,
                    { showing = false; scope.launch { acceptFallback(act, id) } },
                    { showing = false; scope.launch { rejectFallback(context, id) } },
                    fare,
                    pickupEta.ifBlank { "2 km / 5 menit" },
                    tripRoute.ifBlank { "8 km / 25 menit" },
                    30,
                    passengerLine,
                    String.format(Locale.US, "%.1f", passenger.rating),
                    passenger.photo_url,
                    order.service_label,
                    order.vehicle_label,
                    order.service_type
                )
            }
        }
    }

    // Sends the driver's decision on the offer to the backend.
    private suspend fun acceptFallback(activity: Activity, orderId: String) {
        // True only when the call succeeds and the body reports accepted; a null body, HTTP error
        // or exception all count as not accepted.
        val ok = withContext(Dispatchers.IO) {
            try {
                val body = JsonObject().apply {
                    addProperty("accept", true)
                }
                val r = RetrofitClient.realDriverApiService.respond(orderId, body)
                if (r.isSuccessful) r.body()?.data?.accepted ?: false else false
            } catch (_: Exception) { false }
        }

        // The notification for this order is cancelled whatever the outcome, so a stale offer does
        // not stay in the shade.
        DriverOfferNotifications.cancel(activity, orderId)
        if (!ok) {
            Handler(Looper.getMainLooper()).post {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    Toast.makeText(activity, "Pesanan sudah tidak tersedia.", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    Toast.makeText(activity, "Pesanan diterima — membuka perjalanan…", Toast.LENGTH_SHORT).show()
                    try {
                        // SINGLE_TOP with CLEAR_TOP reuses a DriverLiveActivity already in the
                        // task and removes Activities above it instead of stacking a new one.
                        activity.startActivity(
                            Intent(activity, DriverLiveActivity::class.java)
                                .addFlags(
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        )
                    } catch (_: Exception) {}
                }
            }
        }
    }

    private suspend fun rejectFallback(context: Context, orderId: String) {
        // The server's reply is ignored: the notification is cancelled and the rejection toast
        // shows even if the call failed.
        withContext(Dispatchers.IO) {
            try {
                val body = JsonObject().apply {
                    addProperty("accept", false)
                }
                RetrofitClient.realDriverApiService.respond(orderId, body)
            } catch (_: Exception) {}
        }
        DriverOfferNotifications.cancel(context, orderId)
        Handler(Looper.getMainLooper()).post {
            // The toast uses whichever Activity is on top now, since the dialog's Activity may be
            // gone.
            val act = topActivity
            if (act != null && !act.isFinishing && !act.isDestroyed) {
                Toast.makeText(act, "Pesanan ditolak. Menunggu pesanan lain…", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun notifyBackground(context: Context, data: Map<String, String>? = null) {
        dbg { "notifyBackground WITH DATA: offerId=${data?.get("order_id")}" }
        // Push data that carries an order id is shown directly with no network call.
        if (data != null && !data["order_id"].isNullOrBlank()) {
            DriverOfferNotifications.showOffer(context, data)
        } else {
            dbg { "notifyBackground REFETCH INBOX mau cari offer baru..." }
            scope.launch {
                val item = withContext(Dispatchers.IO) {
                    try {
                        val resp = RetrofitClient.realDriverApiService.inbox()
                        if (resp.isSuccessful) resp.body()?.data?.item else null
                    } catch (e: Exception) { null }
                }
                val order = item?.order
                if (order == null) {
                    dbg { "notifyBackground REFETCH INBOX item=null (Gak ada offer di Inbox!)" }
                    // With no inbox order, non-empty push data without an order id is still shown
                    // as it is.
                    if (data != null && data.isNotEmpty()) {
                        DriverOfferNotifications.showOffer(context, data)
                    }
                    return@launch
                }

                val id = order.id ?: ""
                val passengerName = item?.passenger?.name ?: "Penumpang"
                val amountText = order.amount_text ?: "Rp${order.amount}"
                val pickupText = order.pickup_text ?: ""
                val dropoffText = order.dropoff_text ?: ""
                
                // Joins name, route and fare, e.g. "Penumpang · A → B · Rp15000", with empty text
                // when pickup or dropoff is missing.
                val summary = "$passengerName · $pickupText → $dropoffText · $amountText"
                dbg { "notifyBackground REFETCH sukses -> id=$id amt=$amountText" }
                // Rebuilt from the inbox order, so the notification carries an order_id even when
                // the push data lacked one.
                val offerData = mapOf<String, String>(
                    "type" to "driver_offer",
                    "order_id" to id,
                    "title" to "Pesanan masuk",
                    "body" to summary,
                    "amount_text" to amountText,
                    "channel_id" to "order"
                )
                DriverOfferNotifications.showOffer(context, offerData)
            }
        }
    }
}
