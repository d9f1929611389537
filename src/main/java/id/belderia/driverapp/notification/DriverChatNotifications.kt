/*
 * Posts a chat notification for an order from a push data map, unless the chat screen for that
 * order is already showing. `show` first makes sure the notification channel exists, then builds
 * the notification. It posts it under an id derived from the order id and returns that id, or null
 * when nothing was posted. `openChat` uses the same derived id as its request code, so each order
 * keeps one notification and one tap intent, and a newer message replaces the older one.
 */
package id.belderia.driverapp.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import id.belderia.driverapp.R
import id.belderia.driverapp.ui.chat.ChatActivity
import id.belderia.driverapp.ui.chat.ChatCenter

object DriverChatNotifications {
    const val CHANNEL_CHAT = "chat"
    /**
     * This flag lives only in memory, so after the process restarts the channel is created again.
     */
    private var channelReady = false

    private fun ensureChannel(context: Context) {
        if (channelReady || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        val ch = NotificationChannel(CHANNEL_CHAT, "Pesan", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "Pesan dari pelanggan"
            enableVibration(true)
            setShowBadge(true)
            lockscreenVisibility = android.app.Notification.VISIBILITY_PRIVATE
        }
        nm.createNotificationChannel(ch)
        channelReady = true
    }

    /**
     * The same order id always gives the same id, so a later message replaces the earlier one. For
     * example, "A" hashes to 65 and gives 9165; a negative or very large hash wraps around as
     * normal Int arithmetic.
     */
    fun notificationId(orderId: String): Int = 9100 + orderId.hashCode()

    fun show(context: Context, data: Map<String, String>): Int? {
        // A missing or empty order_id makes the whole call return null without posting anything.
        val orderId = data["order_id"].orEmpty().ifEmpty { return null }
        // When that order's chat is open on screen, no notification is posted and the result is
        // null.
        if (ChatCenter.isScreenVisibleFor(orderId)) return null

        ensureChannel(context)
        // A blank value counts as absent. The text falls back from title to "Pesan baru", and from
        // preview to body to a default message.
        val title = data["title"]?.ifBlank { null } ?: "Pesan baru"
        val preview = data["preview"]?.ifBlank { null }
            ?: data["body"]?.ifBlank { null }
            ?: "Anda menerima pesan baru."

        // The notification clears itself when tapped and is removed after 15 × 60 × 1000 = 900000
        // ms, which is 15 minutes.
        val notification = NotificationCompat.Builder(context, CHANNEL_CHAT)
            .setSmallIcon(R.drawable.ic_notification_white)
            .setContentTitle(title)
            .setContentText(preview)
            .setStyle(NotificationCompat.BigTextStyle().bigText(preview))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(openChat(context, orderId))
            .setTimeoutAfter(15 * 60 * 1000L)
            .build()

        // A missing NotificationManager or a SecurityException from notify gives null, which
        // callers read as "not shown".
        return try {
            val nm = context.getSystemService(NotificationManager::class.java) ?: return null
            val id = notificationId(orderId)
            nm.notify(id, notification)
            id
        } catch (e: SecurityException) {
            null
        }
    }

    private fun openChat(context: Context, orderId: String): PendingIntent {
        val intent = Intent(context, ChatActivity::class.java)
            .putExtra("extra_chat_order_id", orderId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("extra_chat_back_live", false)
        // FLAG_UPDATE_CURRENT puts the latest extras into the existing intent for this order.
        return PendingIntent.getActivity(
            context,
            notificationId(orderId),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }
}
