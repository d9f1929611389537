/*
 * Signs a driver in through a two-step check against the koperasi service. A tap or the keyboard's
 * done action sends the trimmed identifier and device details to ssoStart, keeps the returned
 * request token and WhatsApp link, shows the challenge, and opens WhatsApp. A main-thread loop
 * then calls pollOnce every 2.5 s for up to five minutes, and each call maps the ssoStatus reply
 * to a StatusOutcome that updates the screen. The busy, pendingRequestToken, waUrl, pollJob and
 * pollInFlight fields are shared between the start flow, the loop and the manual check button. On
 * approval the session is written to DriverSession and MainActivity replaces the whole task.
 */
package id.belderia.driverapp.ui.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.JsonObject
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.KoperasiStartData
import id.belderia.driverapp.data.network.KoperasiStatusData
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.helper.UIHelper
import id.belderia.driverapp.ui.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Login screen.
 *
 * Drivers identify with their koperasi member ID or registered WhatsApp
 * number, then confirm the request in WhatsApp by sending the displayed code.
 * The app polls the request status until it is approved and a session token
 * is returned.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Holds the extra key, the polling timings and the intent factory that other screens use to
     * return here.
     */
    companion object {
        const val EXTRA_SESSION_EXPIRED = "session_expired"

        /**
         * With the 300000 ms timeout and a 2500 ms wait before each check, one loop makes at most
         * about 120 status requests, fewer when requests are slow.
         */
        private const val POLL_INTERVAL_MS = 2500L
        private const val POLL_TIMEOUT_MS = 5 * 60_000L

        /**
         * NEW_TASK with CLEAR_TASK empties the back stack so login is the only screen left;
         * passing sessionExpired = true shows the expiry banner and stops onCreate from skipping
         * straight to MainActivity.
         */
        fun intent(context: Context, sessionExpired: Boolean = false): Intent {
            return Intent(context, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra(EXTRA_SESSION_EXPIRED, sessionExpired)
            }
        }
    }

    private lateinit var etIdentifier: EditText
    private lateinit var btnLogin: MaterialButton
    private lateinit var tvSessionExpired: TextView

    private lateinit var layoutChallenge: View
    private lateinit var tvChallengeCode: TextView
    private lateinit var tvChallengeStatus: TextView
    private lateinit var btnOpenWa: MaterialButton
    private lateinit var btnCheckStatus: MaterialButton

    /**
     * Blocks a second verification start while a start request or a manual status check is
     * running.
     */
    private var busy = false
    /**
     * Set by showChallenge and cleared only on expiry; while it is null, pollOnce returns true at
     * once and makes no request.
     */
    private var pendingRequestToken: String? = null
    private var waUrl: String? = null
    /**
     * The single polling loop; startPolling cancels any earlier one before storing the new job.
     */
    private var pollJob: Job? = null
    /**
     * Keeps the loop and the manual button from sending overlapping status requests for the same
     * token.
     */
    private var pollInFlight = false

    /**
     * Runs on Main so that the code after each withContext can touch views; SupervisorJob keeps
     * one failed child from cancelling the others, and onDestroy cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Brand-coloured status bar.
        window.statusBarColor = resources.getColor(R.color.melu_primary, theme)

        bindViews()

        val expired = intent.getBooleanExtra(EXTRA_SESSION_EXPIRED, false)
        if (expired) {
            tvSessionExpired.visibility = View.VISIBLE
        }

        btnLogin.setOnClickListener { startKoperasiVerification() }
        etIdentifier.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                startKoperasiVerification()
                true
            } else {
                false
            }
        }
        btnOpenWa.setOnClickListener { openWhatsApp() }
        // The Boolean result of a manual check is ignored, so only the stopPolling calls inside
        // pollOnce or a finishing activity end the running loop.
        btnCheckStatus.setOnClickListener { scope.launch { pollOnce(showBusy = true) } }

        // Already logged in (and not here after an expiry) — go straight in.
        if (!expired && DriverSession.isLoggedIn(this)) {
            goToMain()
        }
    }

    private fun bindViews() {
        etIdentifier = findViewById(R.id.et_email)
        btnLogin = findViewById(R.id.btn_login)
        tvSessionExpired = findViewById(R.id.tv_session_expired)
        layoutChallenge = findViewById(R.id.layout_challenge)
        tvChallengeCode = findViewById(R.id.tv_challenge_code)
        tvChallengeStatus = findViewById(R.id.tv_challenge_status)
        btnOpenWa = findViewById(R.id.btn_open_wa)
        btnCheckStatus = findViewById(R.id.btn_check_status)
    }

    /**
     * Validates the input, cancels any old polling loop, and asks the server for a new challenge;
     * the outcome either shows the challenge or opens an error dialog whose retry calls this
     * method again.
     */
    private fun startKoperasiVerification() {
        if (busy) return

        val identifier = etIdentifier.text?.toString()?.trim().orEmpty()
        // Input that is shorter than six characters after trimming, such as "12345", gets a toast
        // and focus and no request is sent.
        if (identifier.length < 6) {
            UIHelper.toast(this, "Isi ID member atau nomor WhatsApp Anda")
            etIdentifier.requestFocus()
            return
        }

        // Cancels the previous loop so it stops polling the old request token while the new one is
        // being fetched.
        stopPolling()
        busy = true
        btnLogin.isEnabled = false
        tvSessionExpired.visibility = View.GONE
        UIHelper.showLoading(this, "Menghubungi koperasi…")

        scope.launch {
            // The request runs on IO, and every result, including thrown exceptions, is folded
            // into a Result so the main-thread code below has one path to handle.
            val result: Result<KoperasiStartData> = withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitClient.realDriverApiService.ssoStart(
                        JsonObject().apply {
                            addProperty("identifier", identifier)
                            add("device", deviceInfoJson())
                        }
                    )
                    val start = response.body()?.data
                    when {
                        // A non-2xx reply uses the "message" or "error" field of the error body,
                        // or else a generic text that includes the HTTP code.
                        !response.isSuccessful -> Result.failure(
                            RuntimeException(
                                errorMessage(response.errorBody()?.string())
                                    ?: "Tidak dapat memulai verifikasi (${response.code()}). Coba lagi."
                            )
                        )
                        // A 2xx reply without data or with a blank request token counts as a
                        // failure because polling needs that token.
                        start == null || start.request_token.isNullOrBlank() -> Result.failure(
                            RuntimeException("Respons verifikasi tidak lengkap dari server")
                        )
                        else -> Result.success(start)
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }

            // Loading and busy state are reset before the lifecycle check so the guard in
            // startKoperasiVerification never stays stuck.
            UIHelper.hideLoading()
            busy = false
            btnLogin.isEnabled = true
            if (isFinishing || isDestroyed) return@launch

            // showChallenge must run first because startPolling and openWhatsApp read the token
            // and URL that it stores; when openWhatsApp succeeds it restarts the loop that was
            // just started.
            result.onSuccess { start ->
                showChallenge(start)
                startPolling()
                openWhatsApp()
            }.onFailure {
                showLoginError(it.message, true)
            }
        }
    }

    /**
     * The device name joins manufacturer and model, and trim removes stray edge spaces when either
     * one is empty.
     */
    private fun deviceInfoJson() = JsonObject().apply {
        addProperty("device_name", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
        addProperty("device_brand", Build.BRAND)
        addProperty("platform", "Android")
        addProperty("platform_version", Build.VERSION.RELEASE)
        addProperty("browser", "App")
    }

    private fun showChallenge(start: KoperasiStartData) {
        pendingRequestToken = start.request_token
        waUrl = start.wa_url
        layoutChallenge.visibility = View.VISIBLE
        // A missing challenge is shown as "-" and the WhatsApp button is turned off when the link
        // is null or blank.
        tvChallengeCode.text = start.challenge ?: "-"
        btnOpenWa.isEnabled = !start.wa_url.isNullOrBlank()

        // The hint is empty when the server returns no phone, so the status text ends after the
        // first sentence.
        val phoneHint = start.phone?.let { " Nomor terdaftar Anda: $it." } ?: ""
        tvChallengeStatus.text =
            "Kirim kode di atas lewat WhatsApp ke nomor resmi koperasi.$phoneHint"
    }

    /**
     * Opens the stored link in an installed WhatsApp app, or offers a browser when none is
     * installed, and then restarts polling.
     */
    private fun openWhatsApp() {
        // Without a link it shows a toast and returns, so this path starts no polling.
        val url = waUrl ?: run {
            UIHelper.toast(this, "Tautan WhatsApp belum tersedia")
            return
        }

        // Only target the installed WhatsApp packages (regular and Business);
        // the browser is offered separately when neither is installed.
        val waIntents = listOf("com.whatsapp", "com.whatsapp.w4b")
            .mapNotNull { pkg ->
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setPackage(pkg)
                    .takeIf { it.resolveActivity(packageManager) != null }
            }

        // Polling still starts after this dialog is shown, whether or not the user picks the
        // browser.
        if (waIntents.isEmpty()) {
            UIHelper.showConfirm(
                this,
                title = "WhatsApp Tidak Terpasang",
                message = "WhatsApp belum terpasang di perangkat Anda. Buka tautan verifikasi di browser?",
                negativeText = "Tutup",
                positiveText = "Buka Browser",
                onPositive = {
                    val opened = runCatching {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }.isSuccess
                    if (!opened) UIHelper.toast(this, "Gagal membuka tautan")
                }
            )
        } else {
            // With one app installed its intent is launched directly; with both, the first becomes
            // the chooser target and the second is added through EXTRA_INITIAL_INTENTS.
            val chooser = if (waIntents.size == 1) {
                waIntents[0]
            } else {
                Intent.createChooser(waIntents[0], "Buka verifikasi dengan").apply {
                    putExtra(Intent.EXTRA_INITIAL_INTENTS, waIntents.drop(1).toTypedArray())
                }
            }
            // A failed launch, for example when no activity accepts the intent, shows a toast and
            // returns before polling restarts.
            val opened = runCatching { startActivity(chooser) }.isSuccess
            if (!opened) {
                UIHelper.toast(this, "Gagal membuka WhatsApp")
                return
            }
        }
        // Start polling right away so the driver doesn't have to come back
        // and check manually; the check-status button remains as a backup.
        startPolling()
    }

    /**
     * Replaces any running loop, waits before each check so the first request goes out about 2.5 s
     * after the start, and measures its deadline against wall-clock time.
     */
    private fun startPolling() {
        stopPolling()
        pollJob = scope.launch {
            val deadline = System.currentTimeMillis() + POLL_TIMEOUT_MS
            while (System.currentTimeMillis() < deadline) {
                delay(POLL_INTERVAL_MS)
                val finished = pollOnce(showBusy = false)
                if (finished) return@launch
            }
            // On timeout the pending token is kept, so the manual check button can still succeed
            // later.
            if (!isFinishing && !isDestroyed) {
                tvChallengeStatus.text =
                    "Waktu verifikasi habis. Tekan kirim ulang untuk mencoba lagi."
            }
        }
    }

    private fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * @return true when polling should stop (approved, ineligible, expired,
     * no pending request, or the activity is going away).
     */
    private suspend fun pollOnce(showBusy: Boolean): Boolean {
        // A missing token means there is nothing to poll; a request already in flight returns
        // false so the loop simply tries again on its next tick.
        val requestToken = pendingRequestToken ?: return true
        if (pollInFlight) return false

        pollInFlight = true
        if (showBusy) {
            busy = true
            btnCheckStatus.isEnabled = false
        }

        // The finally block clears pollInFlight even when cancellation interrupts the request, so
        // later checks are not blocked.
        val outcome: StatusOutcome = try {
            withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitClient.realDriverApiService.ssoStatus(
                        JsonObject().apply { addProperty("request_token", requestToken) }
                    )
                    val status = response.body()?.data
                    // A reply without data turns into Failed with the error body's message, so
                    // polling goes on.
                    if (status == null) {
                        return@withContext StatusOutcome.Failed(
                            errorMessage(response.errorBody()?.string())
                                ?: "Gagal memeriksa status verifikasi."
                        )
                    }

                    when (status.state) {
                        "approved" -> {
                            // Approval without a token is treated like an unknown state.
                            if (status.token.isNullOrBlank()) {
                                StatusOutcome.Failed(status.message ?: "Verifikasi tidak valid.")
                            } else {
                                StatusOutcome.Approved(status)
                            }
                        }
                        "pending" -> {
                            StatusOutcome.Pending(status.remaining)
                        }
                        "ineligible" -> {
                            // The message is chosen from the status message, then the response
                            // message, then the reason, then a fixed fallback.
                            val msg = status.message
                                ?: response.body()?.message
                                ?: status.reason
                                ?: "Akun Anda belum dapat memakai Contoh Ride."
                            StatusOutcome.Ineligible(msg)
                        }
                        "expired" -> {
                            StatusOutcome.Expired(status.message ?: "Kode verifikasi sudah kedaluwarsa.")
                        }
                        else -> {
                            StatusOutcome.Failed(status.message ?: "Verifikasi tidak valid.")
                        }
                    }
                } catch (e: Exception) {
                    // The exception message can be null, and the Failed branch below then shows a
                    // neutral waiting text.
                    StatusOutcome.Failed(e.message)
                }
            }
        } finally {
            // Also reset when the poll job is cancelled mid-request.
            pollInFlight = false
        }

        if (showBusy) {
            busy = false
            if (!isFinishing && !isDestroyed) {
                btnCheckStatus.isEnabled = true
            }
        }

        // When the activity is going away, no views are touched and the caller is told to stop.
        if (isFinishing || isDestroyed) return true

        return when (outcome) {
            is StatusOutcome.Approved -> {
                saveSession(outcome.data)
                goToMain()
                true
            }
            is StatusOutcome.Pending -> {
                // For example, remaining 45 shows " (45 dtk)", while 0 or a negative value shows
                // no suffix.
                val remaining = outcome.remainingSeconds
                val suffix = if (remaining > 0) " ($remaining dtk)" else ""
                tvChallengeStatus.text = "Menunggu verifikasi WhatsApp…$suffix"
                false
            }
            is StatusOutcome.Ineligible -> {
                // Ineligible stops the loop but keeps the token and challenge on screen, and its
                // dialog has no retry.
                stopPolling()
                tvChallengeStatus.text = outcome.message
                showLoginError(outcome.message, false)
                true
            }
            is StatusOutcome.Expired -> {
                // Expired clears the token and hides the challenge, so later polls return true at
                // once; its dialog offers a retry.
                stopPolling()
                layoutChallenge.visibility = View.GONE
                pendingRequestToken = null
                showLoginError(outcome.message, true)
                true
            }
            is StatusOutcome.Failed -> {
                // A Failed result keeps polling, so short network errors only change the status
                // text.
                tvChallengeStatus.text = outcome.message ?: "Menunggu verifikasi…"
                false
            }
        }
    }

    /**
     * Writes the approved session; the token is never blank here because pollOnce only builds
     * Approved with a non-blank token.
     */
    private fun saveSession(status: KoperasiStatusData) {
        val user = status.user
        val driver = status.driver

        // A missing user gives driverId 0 and the name falls back from user to driver to "Driver";
        // the email argument receives a phone number.
        DriverSession.save(
            context = this,
            token = status.token.orEmpty(),
            driverId = user?.id ?: 0L,
            name = user?.name ?: driver?.name ?: "Driver",
            email = user?.phone ?: driver?.phone ?: ""
        )

        // Map the koperasi vehicle_type onto the session vehicle:
        // "motor" becomes "two_wheeler", anything else "driving".
        DriverSession.setVehicle(
            this,
            when (user?.vehicle_type) {
                "motor" -> "two_wheeler"
                else -> "driving"
            }
        )

        // For each koperasi field the driver object's value wins, and the user object is used only
        // when the driver value is null.
        DriverSession.saveKoperasi(
            context = this,
            koperasiUserId = driver?.koperasi_user_id ?: user?.koperasi_user_id,
            memberId = driver?.member_id ?: user?.koperasi_member_id,
            idMember = driver?.id_member ?: user?.koperasi_id_member
        )
    }

    /**
     * Clears the task so that Back from MainActivity cannot return to login, then finishes this
     * activity.
     */
    private fun goToMain() {
        startActivity(
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        )
        finish()
    }

    /**
     * Returns the first non-blank "message" or "error" from a JSON error body; for example
     * {"message":"","error":"x"} gives "x", and malformed or non-object JSON gives null through
     * the catch.
     */
    private fun errorMessage(body: String?): String? {
        if (body.isNullOrBlank()) return null
        return try {
            val json = Gson().fromJson(body, JsonObject::class.java)
            json.get("message")?.asString?.takeIf { it.isNotBlank() }
                ?: json.get("error")?.asString?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    private fun showLoginError(message: String?, retry: Boolean) {
        // Skips the dialog once the activity is finishing, so no window is shown for a dead
        // activity.
        if (isFinishing || isDestroyed) return
        UIHelper.showMessage(
            this,
            title = "Tidak Dapat Masuk",
            message = message ?: "Tidak dapat terhubung ke server. Periksa koneksi internet Anda lalu coba lagi.",
            positiveText = if (retry) "Coba Lagi" else "Mengerti",
            onPositive = {
                if (retry) startKoperasiVerification()
            }
        )
    }

    /**
     * Cancels the polling loop first, then cancels the whole scope so a running manual check or
     * start request also ends.
     */
    override fun onDestroy() {
        stopPolling()
        super.onDestroy()
        scope.cancel()
    }

    /**
     * Lets the IO block return a value that the main thread maps to view changes and a
     * stop-or-continue decision.
     */
    private sealed interface StatusOutcome {
        data class Approved(val data: KoperasiStatusData) : StatusOutcome
        data class Pending(val remainingSeconds: Long) : StatusOutcome
        data class Ineligible(val message: String) : StatusOutcome
        data class Expired(val message: String) : StatusOutcome
        data class Failed(val message: String?) : StatusOutcome
    }
}
