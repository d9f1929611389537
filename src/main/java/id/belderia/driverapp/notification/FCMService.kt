/*
 * Receives Firebase Cloud Messaging callbacks for the driver app. A new token is first stored in
 * shared preferences, then sent to the driver API in the background, but only while a driver is
 * logged in. Incoming data messages are routed by their "type" value to the offer, cancellation or
 * chat handlers. Any other message is shown as a generic notification through NotificationHelper.
 */
package id.belderia.driverapp.notification

import android.content.Context

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject

import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.chat.ChatCenter
import id.belderia.driverapp.ui.live.CancellationCenter
import id.belderia.driverapp.ui.live.DriverOfferCenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FCMService : FirebaseMessagingService() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later token
     * registrations can still run on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        const val PREFS_NOTIF_TOKEN = "notif_token_prefs"
        const val KEY_PENDING_TOKEN = "pending_fcm_token"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Saved under KEY_PENDING_TOKEN before the network call, so the token is kept even when no
        // driver is logged in or the upload fails.
        getSharedPreferences(PREFS_NOTIF_TOKEN, Context.MODE_PRIVATE)
            .edit().putString(KEY_PENDING_TOKEN, token).apply()
        NotificationHelper.subscribeTopic("all_users", this)
        scope.launch {
            registerDriverTokenMelu(token)
        }
    }

    private suspend fun registerDriverTokenMelu(token: String) {
        if (!DriverSession.isLoggedIn(this)) return
        try {
            RetrofitClient.realDriverApiService.setFcmToken(
                JsonObject().apply { addProperty("token", token) },
            )
        } catch (_: Exception) {
            // Failures are ignored.
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val payload = message.data
        // Messages with an empty data map are dropped here, even if they carry a notification
        // block.
        if (payload.isEmpty()) return
        if (payload["type"] == "driver_offer") {
            DriverOfferCenter.onOfferArrived(this, payload)
            return
        }
        // Trigger proaktif saat notifikasi pembatalan masuk
        if (payload["type"] == "cancel_request") {
            CancellationCenter.onRequestArrived(this, payload)
            return
        }
        if (payload["type"] == "driver_chat") {
            ChatCenter.onPushArrived(this, payload)
            return
        }

        // Fields from the notification block take precedence over the same keys in the data map.
        val title = message.notification?.title ?: payload["title"] ?: "Notifikasi"
        val body = message.notification?.body ?: payload["body"] ?: ""
        val data = payload.toMutableMap()
        // An icon or color from the notification block is copied in only when the data map has no
        // value for that key.
        message.notification?.icon?.let { icon ->
            if (!data.containsKey("icon")) data["icon"] = icon
        }
        message.notification?.color?.let { color ->
            if (!data.containsKey("color")) data["color"] = color
        }
        val type = data["type"]
        // A channel_id in the data overrides the channel NotificationHelper picks for the type.
        val channelId = data["channel_id"] ?: NotificationHelper.channelForType(type)
        // The id is the current time in milliseconds modulo Int.MAX_VALUE, so it always fits in an
        // Int. For example, 2_147_483_650 gives 3. Generic notifications posted in different
        // milliseconds therefore get separate ids.
        NotificationHelper.show(
            this,
            (System.currentTimeMillis() % Int.MAX_VALUE).toInt(),
            title,
            body,
            channelId,
            data,
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
