/*
 * Shows a driver one order's details and a payment QR code or link for the customer, then polls
 * the payment status until the driver can start the trip. onCreate reads the order id and binds
 * views, and load fetches the detail; on success, render fills the screen, loadShare fetches the
 * link and QR, and the status poll starts. renderStatus is the one place that turns a status
 * string into chip, note and button states, and it records currentStatus, which startDriveMode
 * checks before calling the start endpoint. Network calls run on Dispatchers.IO inside
 * lifecycleScope, and UI updates resume on the main thread.
 */
package id.belderia.driverapp.ui.nextorder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.OrderDetailDto
import id.belderia.driverapp.data.network.OrderShareData
import id.belderia.driverapp.data.network.PaymentStatusDto
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.helper.UIHelper
import id.belderia.driverapp.ui.live.DriverLiveActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderPaymentActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_ORDER_ID = "extra_order_id"
        /**
         * The first poll runs this long after the detail loads, and each poll schedules the next
         * one after the same delay.
         */
        private const val POLL_MS = 4000L
    }

    private var orderId: String? = null
    /**
     * Holds the last status rendered. The default "unpaid" falls into the waiting branch of
     * renderStatus, and startDriveMode reads this value to decide whether starting is allowed.
     */
    private var currentStatus = "unpaid"
    /**
     * Only pollStatus updates this, to detect a change between polls. Statuses rendered from
     * loadShare do not touch it.
     */
    private var lastStatus = "unpaid"
    /**
     * Stays empty until renderShare runs; copy and open-page return early while it is blank.
     */
    private var shareUrl = ""

    private lateinit var progress: ProgressBar
    private lateinit var progressShare: ProgressBar
    private lateinit var scroll: ScrollView
    private lateinit var tvHeaderTitle: TextView
    private lateinit var tvOrderTitle: TextView
    private lateinit var tvStatusChip: TextView
    private lateinit var tvOrderDate: TextView
    private lateinit var tvPassenger: TextView
    private lateinit var tvPickup: TextView
    private lateinit var tvDropoff: TextView
    private lateinit var dropBox: View
    private lateinit var connector: View
    private lateinit var llLines: LinearLayout
    private lateinit var tvTotalLabel: TextView
    private lateinit var tvTotalValue: TextView
    private lateinit var paymentPanel: View
    private lateinit var ivQr: ImageView
    private lateinit var tvShareUrl: TextView
    private lateinit var tvNote: TextView
    private lateinit var btnCopy: MaterialButton
    private lateinit var btnRegenerate: MaterialButton
    private lateinit var tvOpenPage: TextView
    private lateinit var tvBottomTotal: TextView
    private lateinit var btnStart: MaterialButton
    private lateinit var bottomBar: View

    /**
     * Bound to the main looper, so pollStatus and its lifecycleScope launch start on the main
     * thread.
     */
    private val pollHandler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself after every poll, so polling continues on paid or canceled too, until
     * onDestroy removes it.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            pollStatus()
            pollHandler.postDelayed(this, POLL_MS)
        }
    }

    /**
     * Blocks overlapping share requests, such as repeated taps on regenerate. It is cleared when a
     * request finishes, whether it succeeded or failed.
     */
    private var loadingShare = false
    /**
     * These flags make the paid and canceled toasts appear at most once each for the life of the
     * activity.
     */
    private var seenPaidToast = false
    private var seenCanceledToast = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_payment)
        orderId = intent.getStringExtra(EXTRA_ORDER_ID)

        bindViews()
        load()
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message, so no poll is posted after the
        // activity is gone.
        pollHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun bindViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvHeaderTitle = findViewById(R.id.tv_header_title)
        progress = findViewById(R.id.progress)
        scroll = findViewById(R.id.scroll)
        tvOrderTitle = findViewById(R.id.tv_order_title)
        tvStatusChip = findViewById(R.id.tv_status_chip)
        tvOrderDate = findViewById(R.id.tv_order_date)
        tvPassenger = findViewById(R.id.tv_passenger)
        tvPickup = findViewById(R.id.tv_pickup)
        tvDropoff = findViewById(R.id.tv_dropoff)
        dropBox = findViewById(R.id.drop_box)
        connector = findViewById(R.id.connector)
        llLines = findViewById(R.id.ll_lines)
        tvTotalLabel = findViewById(R.id.tv_total_label)
        tvTotalValue = findViewById(R.id.tv_total_value)
        paymentPanel = findViewById(R.id.payment_panel)
        progressShare = findViewById(R.id.progress_share)
        ivQr = findViewById(R.id.iv_qr)
        tvShareUrl = findViewById(R.id.tv_share_url)
        tvNote = findViewById(R.id.tv_expire)
        btnCopy = findViewById(R.id.btn_copy_qris)
        btnRegenerate = findViewById(R.id.btn_regenerate)
        tvOpenPage = findViewById(R.id.tv_open_page)
        tvBottomTotal = findViewById(R.id.tv_bottom_total)
        btnStart = findViewById(R.id.btn_start)
        bottomBar = findViewById(R.id.bottom_bar)

        btnStart.setOnClickListener { startDriveMode() }
        tvOpenPage.setOnClickListener { openCustomerPage() }
        btnCopy.setOnClickListener { copyShareLink() }
        btnRegenerate.setOnClickListener { loadShare(rotate = true) }
    }

    private fun load() {
        val id = orderId
        // Without an id nothing can be fetched, so the screen closes right after the toast.
        if (id.isNullOrBlank()) {
            UIHelper.toast(this, "ID pesanan tidak tersedia")
            finish()
            return
        }
        // Content and bottom bar stay hidden until render makes them visible.
        progress.visibility = View.VISIBLE
        scroll.visibility = View.GONE
        bottomBar.visibility = View.GONE

        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.driverApiService.getOrderDetail(id)
                    // Success needs both a 2xx response and non-null data. Anything else becomes a
                    // failure whose message carries the HTTP code.
                    if (resp.isSuccessful && resp.body()?.data != null) {
                        Result.success(resp.body()!!.data!!)
                    } else {
                        Result.failure(RuntimeException("Gagal memuat detail (${resp.code()})"))
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            progress.visibility = View.GONE
            // On success the order matters: render first reveals the panels, loadShare fills in
            // the QR, and polling starts last. On failure the snackbar's action calls load again,
            // and no polling is scheduled.
            result.fold(
                onSuccess = {
                    render(it)
                    loadShare(rotate = false)
                    pollHandler.postDelayed(pollRunnable, POLL_MS)
                },
                onFailure = { err ->
                    UIHelper.toast(this@OrderPaymentActivity, err.message ?: "Gagal memuat pesanan")
                    UIHelper.snackbarError(findViewById(android.R.id.content), "Tidak dapat terhubung ke server.") { load() }
                },
            )
        }
    }

    private fun render(d: OrderDetailDto) {
        // Any other kind, including null, shows "Tambah Rute".
        tvHeaderTitle.text = when (d.kind) {
            "rental" -> "Rental Online"
            "ride" -> "Antar Online"
            else -> "Tambah Rute"
        }
        tvOrderTitle.text = d.created_label ?: "Pesanan Dibuat"
        // Blank parts are dropped before joining. For example, created_date_text "Senin" and
        // order_no "7" give "Senin · No. 7"; with a null order_no, only "Senin" remains.
        tvOrderDate.text = listOf(d.created_date_text ?: "", d.order_no?.let { "No. $it" } ?: "")
            .filter { it.isNotBlank() }
            .joinToString(" · ")

        if (!d.passenger_name.isNullOrBlank()) {
            tvPassenger.visibility = View.VISIBLE
            tvPassenger.text = "${d.passenger_name} · Penumpang"
        } else {
            tvPassenger.visibility = View.GONE
        }

        tvPickup.text = d.pickup_text ?: ""
        // With no drop-off, both the drop-off box and the connector line are hidden.
        if (!d.dropoff_text.isNullOrBlank()) {
            tvDropoff.text = d.dropoff_text
            dropBox.visibility = View.VISIBLE
            connector.visibility = View.VISIBLE
        } else {
            dropBox.visibility = View.GONE
            connector.visibility = View.GONE
        }

        // Clearing first keeps a re-render from duplicating rows. A missing label shows empty, and
        // a missing value shows "-".
        llLines.removeAllViews()
        d.lines.orEmpty().forEach { line ->
            val row = layoutInflater.inflate(R.layout.item_price_row, llLines, false)
            row.findViewById<TextView>(R.id.tv_price_label).text = line.label ?: ""
            row.findViewById<TextView>(R.id.tv_price_value).text = line.value ?: "-"
            llLines.addView(row)
        }
        tvTotalLabel.text = d.total_label ?: "Biaya"
        // The same total appears in the card and the bottom bar, and it is empty when absent.
        val total = d.total_value ?: ""
        tvTotalValue.text = total
        tvBottomTotal.text = total

        paymentPanel.visibility = View.VISIBLE
        scroll.visibility = View.VISIBLE
        bottomBar.visibility = View.VISIBLE
        // Reapplies the known status. On the first load this is "unpaid", so the screen shows the
        // waiting state.
        renderStatus(currentStatus)
    }

    private fun loadShare(rotate: Boolean) {
        // Without an id, or while a request is in flight, the call does nothing.
        val id = orderId ?: return
        if (loadingShare) return
        loadingShare = true
        progressShare.visibility = View.VISIBLE

        lifecycleScope.launch {
            val data = withContext(Dispatchers.IO) {
                try {
                    // rotate is true only from the regenerate button; it sends 1 to ask for a new
                    // link and otherwise sends null.
                    val resp = RetrofitClient.driverApiService.getOrderShare(id, if (rotate) 1 else null)
                    if (resp.isSuccessful) resp.body()?.data else null
                } catch (_: Exception) {
                    null
                }
            }
            // The flags are reset before the result is checked, so a failed request can be
            // retried.
            loadingShare = false
            progressShare.visibility = View.GONE

            // Data is null on a non-2xx response, a missing body or data, or an exception. The
            // previous QR and link stay on screen.
            if (data == null) {
                UIHelper.toast(this@OrderPaymentActivity, "Gagal memuat tautan pesanan. Coba lagi.")
                tvNote.text = "Tautan belum tersedia — tekan \"Tautan Baru\"."
                return@launch
            }
            renderShare(data)
            // A status from the share response replaces the current one when present. Passing the
            // share data lets the waiting note show the remaining time.
            renderStatus(data.status ?: currentStatus, share = data)
        }
    }

    private fun renderShare(d: OrderShareData) {
        // The QR encodes the customer-facing order link.
        shareUrl = d.url ?: d.qr_content ?: ""
        val content = d.qr_content ?: d.url
        if (!content.isNullOrBlank()) {
            try {
                // Encodes a 560×560 pixel bitmap. If encoding throws, the image is cleared but its
                // visibility is left as it was; blank content leaves the old QR untouched.
                val bmp = BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, 560, 560)
                ivQr.setImageBitmap(bmp)
                ivQr.visibility = View.VISIBLE
            } catch (_: Exception) {
                ivQr.setImageDrawable(null)
            }
        }
        tvShareUrl.text = shareUrl
        btnCopy.isEnabled = shareUrl.isNotBlank()
        // With no link, copy is disabled and the open-page text is hidden.
        tvOpenPage.visibility = if (shareUrl.isBlank()) View.GONE else View.VISIBLE
    }

    private fun openCustomerPage() {
        if (shareUrl.isBlank()) return
        try {
            // Throws when no installed app handles the view intent, which is reported as a toast.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)))
        } catch (_: Exception) {
            UIHelper.toast(this, "Tidak ada aplikasi browser")
        }
    }

    private fun copyShareLink() {
        if (shareUrl.isBlank()) return
        // Copies the link as plain text under the clip label "order-link".
        val cb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cb.setPrimaryClip(ClipData.newPlainText("order-link", shareUrl))
        Toast.makeText(this, "Tautan pesanan disalin", Toast.LENGTH_SHORT).show()
    }

    private fun renderStatus(status: String, poll: PaymentStatusDto? = null, share: OrderShareData? = null) {
        // Set first, so startDriveMode sees the latest status even if the drawing below is
        // changed. A dimmed alpha of 0.4 does not disable the start button; startDriveMode does
        // its own check.
        currentStatus = status
        when (status) {
            "paid" -> {
                tvStatusChip.text = "Pembayaran Lunas"
                tvStatusChip.setBackgroundResource(R.drawable.bg_pill_kind_blue)
                tvStatusChip.setTextColor(ContextCompat.getColor(this, R.color.blue_primary))
                tvNote.text = "Pelanggan sudah membayar. Tekan \"Mulai Perjalanan\"."
                tvNote.setTextColor(ContextCompat.getColor(this, R.color.green_primary))
                btnStart.alpha = 1f
                btnRegenerate.isEnabled = false
            }
            "canceled" -> {
                tvStatusChip.text = "Dibatalkan"
                tvStatusChip.setBackgroundResource(R.drawable.bg_pill_kind_neutral)
                tvStatusChip.setTextColor(ContextCompat.getColor(this, R.color.red_primary))
                tvNote.text = "Pesanan dibatalkan karena pembayaran tidak selesai."
                tvNote.setTextColor(ContextCompat.getColor(this, R.color.red_primary))
                btnStart.alpha = 0.4f
                btnRegenerate.isEnabled = false
            }
            "started" -> {
                tvStatusChip.text = "Perjalanan Dimulai"
                tvStatusChip.setBackgroundResource(R.drawable.bg_pill_kind_teal)
                tvStatusChip.setTextColor(ContextCompat.getColor(this, R.color.teal_primary))
                // This branch leaves the note's text colour as the previous status set it.
                tvNote.text = "Perjalanan pesanan ini sudah dimulai."
                btnStart.alpha = 0.4f
                btnRegenerate.isEnabled = false
            }
            "expired" -> {
                tvStatusChip.text = "Kedaluwarsa"
                tvStatusChip.setBackgroundResource(R.drawable.bg_pill_kind_neutral)
                tvStatusChip.setTextColor(ContextCompat.getColor(this, R.color.orange_primary))
                tvNote.text = "Tautan kedaluwarsa. Tekan \"Tautan Baru\" untuk membuat QR baru."
                tvNote.setTextColor(ContextCompat.getColor(this, R.color.orange_primary))
                // This branch leaves btnRegenerate in whatever enabled state the previous status
                // set.
                btnStart.alpha = 0.4f
            }
            else -> {
                tvStatusChip.text = "Menunggu Pembayaran"
                tvStatusChip.setBackgroundResource(R.drawable.bg_pill_kind_teal)
                tvStatusChip.setTextColor(ContextCompat.getColor(this, R.color.teal_primary))
                // Only the share response carries remaining_seconds, so a render from pollStatus
                // shows the default prompt instead of a countdown. For example, 3900 seconds with
                // a poll label gives "<label> · sisa 1j 5m".
                val remain = share?.remaining_seconds
                val label = poll?.status_label ?: (if (share?.status != null) "Menunggu pembayaran" else null)
                tvNote.text = if (remain != null && remain > 0) {
                    "$label · sisa ${formatRemaining(remain)}"
                } else {
                    "Minta pelanggan memindai QR untuk membayar di halaman web."
                }
                tvNote.setTextColor(ContextCompat.getColor(this, R.color.orange_primary))
                btnStart.alpha = 1f
                btnRegenerate.isEnabled = true
            }
        }
    }

    private fun formatRemaining(seconds: Int): String {
        // Seconds below a minute are dropped. For example, 3900 gives h=1 and m=5, so "1j 5m"; 59
        // gives "0m".
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        return if (h > 0) "${h}j ${m}m" else "${m}m"
    }

    private fun pollStatus() {
        val id = orderId ?: return
        // Each poll launches its own coroutine with no overlap guard, so a slow response can be
        // applied after a later one.
        lifecycleScope.launch {
            val s = withContext(Dispatchers.IO) {
                try {
                    val resp = RetrofitClient.driverApiService.getOrderPaymentStatus(id)
                    if (resp.isSuccessful) resp.body()?.data else null
                } catch (_: Exception) {
                    null
                }
            } ?: return@launch

            val status = s.status ?: return@launch
            // Both paths re-render, but only a change updates lastStatus and may show a one-time
            // toast. Because lastStatus starts as "unpaid", a first poll returning "unpaid" takes
            // the else path.
            if (status != lastStatus) {
                lastStatus = status
                renderStatus(status, poll = s)
                if (status == "paid" && !seenPaidToast) {
                    seenPaidToast = true
                    UIHelper.toast(this@OrderPaymentActivity, "Pembayaran diterima dari pelanggan ✓")
                }
                if (status == "canceled" && !seenCanceledToast) {
                    seenCanceledToast = true
                    UIHelper.toast(this@OrderPaymentActivity, "Pesanan dibatalkan (pembayaran tidak selesai)")
                }
            } else {
                renderStatus(status, poll = s)
            }
        }
    }

    private fun startDriveMode() {
        val id = orderId
        if (id.isNullOrBlank()) return
        // Only "paid" goes on. "expired", "unpaid" and unknown statuses get the waiting toast.
        when (currentStatus) {
            "started" -> {
                UIHelper.toast(this, "Perjalanan sudah dimulai.")
                return
            }
            "canceled" -> {
                UIHelper.toast(this, "Pesanan telah dibatalkan.")
                return
            }
            "paid" -> Unit
            else -> {
                UIHelper.toast(this, "Menunggu pembayaran dari pelanggan.")
                return
            }
        }
        // Disabled during the request so repeated taps cannot send duplicate start calls.
        btnStart.isEnabled = false
        lifecycleScope.launch {
            val startError = withContext(Dispatchers.IO) {
                try {
                    // This call goes through realDriverApiService. It yields null on success,
                    // otherwise the API's message, a default text, or the exception message.
                    val resp = RetrofitClient.realDriverApiService.startNextOrder(id)
                    if (resp.isSuccessful) null
                    else apiErrorMessage(resp.errorBody()?.string())
                        ?: "Gagal memulai perjalanan. Coba lagi."
                } catch (e: Exception) {
                    e.message ?: "Tidak dapat terhubung ke server. Coba lagi."
                }
            }
            btnStart.isEnabled = true
            // When the activity is finishing or destroyed, neither navigation nor a dialog is
            // attempted.
            if (isFinishing || isDestroyed) return@launch
            if (startError == null) {
                // With CLEAR_TOP and SINGLE_TOP, an existing DriverLiveActivity in the task has
                // the activities above it cleared and receives this intent instead of a new
                // instance being created.
                startActivity(
                    Intent(this@OrderPaymentActivity, DriverLiveActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
                )
                finish()
            } else {
                UIHelper.showMessage(this@OrderPaymentActivity, "Gagal Memulai", startError)
            }
        }
    }

    /** Reads the non-blank `message` or `error` field from the API's JSON error body. */
    private fun apiErrorMessage(rawBody: String?): String? {
        if (rawBody.isNullOrBlank()) return null
        return try {
            // Parse errors, a non-object body, and a field that is JSON null or not a primitive
            // all throw and yield null. For example, {"message":"","error":"x"} gives "x".
            val obj = Gson().fromJson(rawBody, JsonObject::class.java)
            obj.get("message")?.asString?.takeIf { it.isNotBlank() }
                ?: obj.get("error")?.asString?.takeIf { it.isNotBlank() }
        } catch (_: Exception) {
            null
        }
    }
}
