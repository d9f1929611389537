/*
 * Builds and posts local notifications, sets up their Android channels and handles one topic
 * subscription. createChannels registers three channels on Android O and later. channelForType
 * maps a message type string to one of those channel ids, which show then uses to build a
 * notification. That notification opens MainActivity with the data map copied into its intent
 * extras, and show also reads optional "icon" and "color" keys from the same map. subscribeTopic
 * records each successful topic subscription in shared preferences so that later calls skip the
 * network.
 */
package id.belderia.driverapp.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import id.belderia.driverapp.MeluApp
import id.belderia.driverapp.R
import id.belderia.driverapp.ui.main.MainActivity

object NotificationHelper {

    const val CHANNEL_DEFAULT     = "default"
    const val CHANNEL_TRANSACTION = "transaction"
    const val CHANNEL_PROMO       = "promo"

    fun createChannels(context: Context) {
        // Notification channels only exist from API 26, so older versions return here and
        // NotificationCompat ignores the channel id when building.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        listOf(
            NotificationChannel(CHANNEL_DEFAULT,     "Umum",    NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "Notifikasi umum & pengumuman"
            },
            NotificationChannel(CHANNEL_TRANSACTION, "Transaksi", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Notifikasi transaksi keuangan"
                enableVibration(true)
            },
            NotificationChannel(CHANNEL_PROMO,       "Promo",   NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "Notifikasi promo & penawaran"
            }
        ).forEach(nm::createNotificationChannel)
    }

    /**
     * Matching is exact and case-sensitive, so null, unknown values or "Promo" all fall back to
     * the default channel.
     */
    fun channelForType(type: String?) = when (type) {
        "transaction" -> CHANNEL_TRANSACTION
        "promo"       -> CHANNEL_PROMO
        else          -> CHANNEL_DEFAULT
    }

    fun show(
        context: Context,
        notifId: Int,
        title: String,
        body: String,
        channelId: String = CHANNEL_DEFAULT,
        data: Map<String, String>? = null
    ) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // Together these flags bring an existing MainActivity to the top of the stack and
            // deliver the intent to it instead of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            data?.forEach { (k, v) -> putExtra(k, v) }
        }
        // notifId doubles as the request code, so each notification id gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces the extras of an earlier intent that used the same id.
        val pending = PendingIntent.getActivity(
            context, notifId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val smallIconName = data?.get("icon")
        // The name is looked up as a drawable in this app's package, and getIdentifier returns 0
        // when no such drawable exists, so unknown names fall back to the white default icon.
        val smallIconRes = if (!smallIconName.isNullOrBlank()) {
            context.resources.getIdentifier(smallIconName, "drawable", context.packageName)
                .takeIf { it != 0 } ?: R.drawable.ic_notification_white
        } else {
            R.drawable.ic_notification_white
        }
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIconRes)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pending)
        // A colour string that Color.parseColor rejects is silently ignored, and the notification
        // keeps its default accent colour.
        data?.get("color")?.let { color ->
            try { builder.setColor(Color.parseColor(color)) } catch (_: Exception) {}
        }
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(notifId, builder.build())
    }

    fun subscribeTopic(topic: String, context: Context? = null) {
        val ctx = context ?: MeluApp.instance
        val prefs = ctx.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE)
        val key = "subscribed_$topic"
        // The flag is written only after the subscription succeeds, so a failed subscription is
        // tried again on the next call.
        if (prefs.getBoolean(key, false)) return
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
            .addOnCompleteListener { if (it.isSuccessful) prefs.edit().putBoolean(key, true).apply() }
    }
}
