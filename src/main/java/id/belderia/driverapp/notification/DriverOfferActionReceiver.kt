/*
 * Handles button broadcasts from driver notifications, which either decide a cancellation request
 * or answer an order offer. Each path calls goAsync and then does its work in a coroutine on a
 * shared scope. pending.finish is always called in a finally block, so the broadcast is released
 * even when the work throws. For an offer, the respond call runs on the IO dispatcher and its
 * outcome becomes one boolean. That boolean goes to `finish` on the main thread, which clears the
 * offer notification, posts a result and, after a confirmed accept, opens the live screen.
 */
package id.belderia.driverapp.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.gson.JsonObject

import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.live.CancellationCenter
import id.belderia.driverapp.ui.live.DriverLiveActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DriverOfferActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Without an action the default is a reject, and in the offer path any value other than
        // "accept" also counts as a reject.
        val action = intent.getStringExtra("action") ?: "reject"
        val cancellationId = intent.getLongExtra("cancellation_id", 0L)
        if (action == "accept_cancel" || action == "decline_cancel") {
            // A missing extra reads as 0, so the broadcast is dropped before goAsync is called.
            if (cancellationId <= 0) return
            val pending = goAsync()
            scope.launch {
                try {
                    CancellationCenter.decide(
                        context.applicationContext,
                        cancellationId,
                        action == "accept_cancel",
                    )
                } finally {
                    pending.finish()
                }
            }
            // This return keeps cancellation broadcasts out of the offer path below.
            return
        }

        // Without an order id nothing is sent and no notification changes.
        val orderId = intent.getStringExtra("order_id") ?: return
        val accept = action == "accept"
        val pending = goAsync()

        scope.launch {
            try {
                val apiTriggered = withContext(Dispatchers.IO) {
                    try {
                        val response = RetrofitClient.realDriverApiService.respond(
                            orderId,
                            JsonObject().apply { addProperty("accept", accept) },
                        )
                        val accepted = response.body()?.data?.accepted
                        // An accept only counts when the server confirms it
                        response.isSuccessful && (!accept || accepted == true)
                    } catch (e: Exception) {
                        // Network errors and parse failures count as a failed response, just like
                        // a non-success status.
                        false
                    }
                }
                // finish runs on the main thread and completes before pending.finish().
                withContext(Dispatchers.Main) {
                    finish(context, orderId, accept, apiTriggered)
                }
            } finally {
                pending.finish()
            }
        }
    }

    private fun finish(context: Context, orderId: String, accept: Boolean, apiTriggered: Boolean) {
        // The offer notification is cleared whatever the outcome.
        DriverOfferNotifications.cancel(context, orderId)

        if (apiTriggered) {
            DriverOfferNotifications.showResult(context, orderId, accept)
            if (accept) {
                // An accept comes from the open live screen's broadcast, so this start is allowed.
                context.startActivity(
                    Intent(context, DriverLiveActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                )
            }
        } else {
            // A failed call reports with accept set to false, even when the driver pressed accept.
            DriverOfferNotifications.showResult(context, orderId, false)
        }
    }

    companion object {
        /**
         * The scope sits in the companion because each broadcast gets a new receiver instance.
         * SupervisorJob keeps one failed launch from cancelling the others.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
