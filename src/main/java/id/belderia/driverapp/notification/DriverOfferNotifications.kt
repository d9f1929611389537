/*
 * Builds and posts the driver's order notifications on one high-importance channel: incoming
 * offers with reject and accept buttons, passenger cancellation requests with their own reject and
 * accept buttons, and the result notices that follow them. Every show method calls
 * ensureOrderChannel before building, so the channel exists before anything is posted on Android 8
 * and later. Ids come from the order id's hash or from the cancellation id, so a result notice
 * posted under the same id replaces the offer or request it answers, and cancel and
 * cancelCancellation can remove them by id alone. Reject and cancellation buttons are broadcasts
 * to DriverOfferActionReceiver, while accepting an offer goes through DriverLiveActivity.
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

import id.belderia.driverapp.R
import id.belderia.driverapp.ui.live.DriverLiveActivity

object DriverOfferNotifications {

    /**
     * Every builder in this object posts on this id. The system keeps channel settings per id, so
     * the values set in ensureOrderChannel only take effect the first time a channel with this id
     * is created.
     */
    const val CHANNEL_ORDER = "order"
    /**
     * Offers without an order id all share this id, so each one replaces the last.
     * showCancellation also returns it when it posts nothing.
     */
    private const val FALLBACK_OFFER_ID = 7107

    /**
     * Kept per process in the object. It only turns true after the channel is created, so on
     * Android below 8, or when no NotificationManager is available, every call runs the checks
     * again.
     */
    private var channelReady = false

    fun ensureOrderChannel(context: Context) {
        if (channelReady) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ORDER,
            "Pesanan",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Tawaran & status pesanan"
            enableVibration(true)
            // Waits 0 ms, vibrates 500 ms, pauses 250 ms, then vibrates 500 ms. The builders pass
            // the same pattern through setVibrate for versions without channels.
            vibrationPattern = longArrayOf(0L, 500L, 250L, 500L)
            setShowBadge(true)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        }
        nm.createNotificationChannel(channel)
        channelReady = true
    }

    /**
     * String.hashCode is defined from the characters alone, so the same order id gives the same
     * value in every process. This lets the offer, its buttons, showResult and cancel agree on one
     * id.
     */
    fun notificationId(orderId: String): Int = orderId.hashCode()

    /**
     * Both buttons start from the same intent with order_id and action extras. The accept branch
     * copies those extras into an activity intent with putExtras(intent), so the live screen gets
     * the same keys.
     */
    private fun actionIntent(context: Context, orderId: String, accept: Boolean): PendingIntent {
        val intent = Intent(context, DriverOfferActionReceiver::class.java).apply {
            action = if (accept) "ACCEPT" else "REJECT"
            putExtra("order_id", orderId)
            putExtra("action", if (accept) "accept" else "reject")
        }
        // Request code is the order's id plus 1 for accept or plus 2 for reject, e.g. 100 gives
        // 101 and 102. FLAG_UPDATE_CURRENT refreshes the extras when the same order is offered
        // again. Accept opens the live screen itself, which hands the extras on to the receiver:
        // from Android 12 a receiver started by a notification action may not start an activity.
        if (accept) return PendingIntent.getActivity(
            context,
            notificationId(orderId) + 1,
            Intent(context, DriverLiveActivity::class.java).putExtras(intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return PendingIntent.getBroadcast(
            context,
            notificationId(orderId) + 2,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Uses one fixed request code, so the tap action on every notification here shares a single
     * PendingIntent. It carries no extras, so a tap opens the live screen without naming an order.
     */
    private fun openAppIntent(context: Context): PendingIntent {
        val open = Intent(context, DriverLiveActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        return PendingIntent.getActivity(
            context,
            notificationId("open_driver_live"),
            open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Returns the id it used, including when no NotificationManager is available and nothing is
     * posted. The notification is removed when tapped or after 30 seconds.
     */
    fun showOffer(context: Context, data: Map<String, String>): Int {
        ensureOrderChannel(context)
        val orderId = data["order_id"].orEmpty()
        val title = data["title"] ?: "Pesanan masuk"
        val body = data["body"] ?: "Ada pesanan baru untuk Anda. Buka aplikasi untuk melihat detail."
        // An order id that is missing, empty or only whitespace falls back to FALLBACK_OFFER_ID.
        val notifId = if (orderId.isNotBlank()) notificationId(orderId) else FALLBACK_OFFER_ID

        val builder = NotificationCompat.Builder(context, CHANNEL_ORDER)
            .setSmallIcon(R.drawable.ic_notification_white)
            .setColor(Color.parseColor("#00AA13"))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setVibrate(longArrayOf(0L, 500L, 250L, 500L))
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setTimeoutAfter(30_000L)
            .setAutoCancel(true)
            .setContentIntent(openAppIntent(context))

        // Buttons are added only when there is an order id to put in their extras. Without one,
        // the driver can only tap to open the app. The reject button is added first.
        if (orderId.isNotBlank()) {
            builder
                .addAction(0, "Tolak", actionIntent(context, orderId, false))
                .addAction(0, "Terima", actionIntent(context, orderId, true))
        }

        val nm = context.getSystemService(NotificationManager::class.java) ?: return notifId
        nm.notify(notifId, builder.build())
        return notifId
    }

    fun cancel(context: Context, orderId: String) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        nm.cancel(notificationId(orderId))
    }

    private fun cancellationActionIntent(context: Context, cancellationId: Long, accept: Boolean): PendingIntent {
        val intent = Intent(context, DriverOfferActionReceiver::class.java).apply {
            action = if (accept) "ACCEPT_CANCEL" else "DECLINE_CANCEL"
            putExtra("cancellation_id", cancellationId)
            putExtra("action", if (accept) "accept_cancel" else "decline_cancel")
        }
        return PendingIntent.getBroadcast(
            context,
            cancellationNotificationId(cancellationId) + if (accept) 1 else 2,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    fun showCancellation(context: Context, data: Map<String, String>): Int {
        ensureOrderChannel(context)
        // A missing or non-numeric cancellation_id posts nothing and returns FALLBACK_OFFER_ID.
        val cancellationId = data["cancellation_id"]?.toLongOrNull() ?: return FALLBACK_OFFER_ID
        val title = data["title"] ?: "Permintaan pembatalan"
        // Optional parts are appended only when present and non-blank. For example, stage_label
        // "S" and reason "R" without refund_text give the base sentence followed by " (S). Alasan:
        // R.".
        val body = buildString {
            append("Penumpang meminta membatalkan pesanan")
            data["stage_label"]?.takeIf { it.isNotBlank() }?.let { append(" ($it)") }
            append(".")
            data["reason"]?.takeIf { it.isNotBlank() }?.let { append(" Alasan: $it.") }
            data["refund_text"]?.takeIf { it.isNotBlank() }?.let { append(" Dana penumpang dikembalikan $it.") }
        }
        val notificationId = cancellationNotificationId(cancellationId)
        // Ongoing, not auto-cancelled and without a timeout, so the request stays until
        // cancelCancellation removes it or showCancellationResult replaces it under the same id.
        val builder = NotificationCompat.Builder(context, CHANNEL_ORDER)
            .setSmallIcon(R.drawable.ic_notification_white)
            .setColor(Color.parseColor("#F59E0B"))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setVibrate(longArrayOf(0L, 500L, 250L, 500L))
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(openAppIntent(context))
            .addAction(0, "Tolak", cancellationActionIntent(context, cancellationId, false))
            .addAction(0, "Terima", cancellationActionIntent(context, cancellationId, true))
        val nm = context.getSystemService(NotificationManager::class.java) ?: return notificationId
        nm.notify(notificationId, builder.build())
        return notificationId
    }

    fun cancelCancellation(context: Context, cancellationId: Long) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        nm.cancel(cancellationNotificationId(cancellationId))
    }

    /**
     * Posts under the cancellation request's id, which replaces the ongoing request with a
     * dismissible notice. The refund sentence is added only when an accepted result has non-blank
     * refundText.
     */
    fun showCancellationResult(context: Context, cancellationId: Long, accepted: Boolean, refundText: String?) {
        ensureOrderChannel(context)
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        val title = if (accepted) "Pembatalan diterima" else "Pembatalan ditolak"
        val body = if (accepted) {
            if (refundText.isNullOrBlank()) "Pesanan dibatalkan." else "Pesanan dibatalkan. Dana penumpang dikembalikan $refundText."
        } else {
            "Perjalanan dilanjutkan. Penumpang dapat mengajukan pembatalan lagi."
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ORDER)
            .setSmallIcon(R.drawable.ic_notification_white)
            .setColor(Color.parseColor(if (accepted) "#F59E0B" else "#00AA13"))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(openAppIntent(context))
            .build()
        nm.notify(cancellationNotificationId(cancellationId), notification)
    }

    /**
     * Posts under the offer's id, which replaces the offer notification with a dismissible notice
     * about the driver's answer.
     */
    fun showResult(context: Context, orderId: String, accepted: Boolean) {
        ensureOrderChannel(context)
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        val title = if (accepted) "Pesanan diterima" else "Pesanan ditolak"
        val body = if (accepted) "Silakan menuju titik jemput pelanggan." else "Terus mencari pesanan lain."
        val notification = NotificationCompat.Builder(context, CHANNEL_ORDER)
            .setSmallIcon(R.drawable.ic_notification_white)
            .setColor(Color.parseColor(if (accepted) "#00AA13" else "#9E9E9E"))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(openAppIntent(context))
            .build()
        nm.notify(notificationId(orderId), notification)
    }

    /** Cancellation notifications use a fixed offset so they don't share ids with offers. */
    fun cancellationNotificationId(cancellationId: Long): Int = cancellationId.toInt() + 8100000
}
