package id.belderia.driverapp.ui.live

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import id.belderia.driverapp.data.network.PendingCancellation
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.notification.DriverOfferNotifications
import id.belderia.driverapp.ui.helper.UIHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pusat koordinasi permintaan pembatalan driver:
 *   - tampilkan dialog di foreground, notifikasi di background/mati
 *   - dedupe per cancellation_id
 *   - keputusan terjawab exactly-once di-guard [decidedId]
 *
 * State di-reset lewat [reset].
 */
object CancellationCenter {
    private const val TAG = "CancelFlow"
    private fun dbg(msg: () -> String) {}

    // ID pembatalan yang dialognya sedang tampil; cegah dialog ganda untuk ID yang sama.
    @Volatile
    private var showingId: Long? = null

    // Guard agar keputusan untuk cancellation_id yang sama tidak dikirim dua kali
    // (mis. driver menekan Setuju+Tolak hampir bersamaan). Di-reset lewat [reset]
    // atau saat keputusan gagal.
    @Volatile
    internal var decidedId: Long? = null

    /**
     * SupervisorJob keeps one failed decision coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Permintaan pembatalan datang: dedupe, lalu tampilkan dialog / notifikasi. */
    fun onRequestArrived(context: Context, data: Map<String, String>) {
        // A missing or non-numeric cancellation_id drops the request silently.
        val cancelId = data["cancellation_id"]?.toLongOrNull() ?: return
        val decided = decidedId
        if (decided != null && cancelId == decided) {
            return
        }

        // Semua keputusan UI (showingId / app-foreground) di-putuskan di main thread
        // (single-writer), menghilangkan race cek-lalu-set antar thread.
        Handler(Looper.getMainLooper()).post {
            // Guard ulang di main thread (decidedId bisa berubah sejak snapshot awal).
            val decidedNow = decidedId
            if (decidedNow != null && cancelId == decidedNow) return@post

            val driverActivity = DriverOfferCenter.currentActivity()
            val useDialog = DriverOfferCenter.isAppForeground() &&
                driverActivity != null && !driverActivity.isFinishing && !driverActivity.isDestroyed

            // In the background, or with no live activity, a notification is shown instead and
            // showingId is not touched.
            if (!useDialog) {
                DriverOfferNotifications.showCancellation(context, data)
                return@post
            }

            // showingId is cleared only by the Setuju/Tolak callbacks or reset(), so this id gets
            // no second dialog until then.
            if (showingId == cancelId) return@post // sudah memunculkan dialog untuk ID ini
            showingId = cancelId
            UIHelper.showCancellationRequestDialog(
                context = driverActivity!!,
                stageLabel = data["stage_label"],
                reason = data["reason"],
                deductionText = data["deduction_text"],
                refundText = data["refund_text"],
                onAccept = {
                    showingId = null
                    decide(context, cancelId, accept = true)
                },
                onDecline = {
                    showingId = null
                    decide(context, cancelId, accept = false)
                }
            )
        }
    }

    /**
     * Kirim keputusan ke backend. Exactly-once per cancellation_id (decidedId guard).
     * Jika backend gagal, guard di-reset dan pesan error ditampilkan.
     */
    fun decide(context: Context, cancellationId: Long, accept: Boolean, note: String? = null) {
        // The guard stays set after a success, so later calls for this id return here until
        // reset() runs.
        if (decidedId == cancellationId) return
        decidedId = cancellationId

        scope.launch {
            val resp = withContext(Dispatchers.IO) {
                try {
                    val body = JsonObject().apply {
                        addProperty("accept", accept)
                        // A null or blank note is left out of the body.
                        if (!note.isNullOrBlank()) addProperty("note", note)
                    }
                    RetrofitClient.realDriverApiService.respondCancellation(cancellationId, body)
                } catch (e: Exception) {
                    // Any exception becomes a null response and takes the failure branch below.
                    null
                }
            }

            Handler(Looper.getMainLooper()).post {
                // The notification is removed whatever the outcome, including on failure.
                DriverOfferNotifications.cancelCancellation(context, cancellationId)
                val data = resp?.body()?.data
                // Counts as success when HTTP succeeds and data.ok is not false, so a missing body
                // or missing ok still counts as success.
                val success = resp?.isSuccessful == true && data?.ok != false
                if (success) {
                    val refundText = data?.refund?.refunded_text
                    DriverOfferNotifications.showCancellationResult(context, cancellationId, accept, refundText)
                    if (accept) {
                        // Pembatalan disetujui → beri tahu DriverLiveService.
                        DriverLiveService.cancelDecidedHandler?.invoke()
                    }
                } else {
                    val errMsg = data?.message ?: "Gagal memproses permintaan pembatalan. Coba lagi."
                    // Clearing the guard lets a later decide() call for the same id go through.
                    decidedId = null // izinkan keputusan dikirim ulang
                    UIHelper.toast(context, errMsg)
                }
            }
        }
    }

    /** Reset state dialog dan keputusan. */
    fun reset() {
        showingId = null
        decidedId = null
    }

    /** Bangun payload (data-only) untuk notifikasi dari satu [PendingCancellation]. */
    fun dataFrom(c: PendingCancellation): Map<String, String> = buildMap<String, String> {
        put("type", "cancel_request")
        // onRequestArrived parses this back with toLongOrNull.
        put("cancellation_id", c.id.toString())
        c.order_id?.let { put("order_id", it) }
        c.stage?.let { put("stage", it) }
        c.stage_label?.let { put("stage_label", it) }
        c.reason?.let { put("reason", it) }
        c.deduction_amount_text?.let { put("deduction_text", it) }
        c.refund_amount_text?.let { put("refund_text", it) }
        put("title", "Permintaan pembatalan")
    }
}
