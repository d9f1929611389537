/*
 * Handles the runtime POST_NOTIFICATIONS permission on Android 13 (TIRAMISU) and later, and sends
 * the FCM token to the backend. request chooses between launching the system prompt through the
 * caller's launcher, showing a dialog that leads to app settings, and reporting the outcome at
 * once. The caller's launcher callback is expected to pass its result to handleResult. A
 * shared-preferences flag records whether the prompt was ever launched, and an in-memory flag
 * limits the prompt or dialog to once per process. registerFcmToken fetches the token, subscribes
 * to "all_users", and posts the token when a driver is logged in.
 */
package id.belderia.driverapp.notification

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import id.belderia.driverapp.MeluApp
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.helper.UIHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object NotificationPermissionHelper {

    private const val PREFS_NOTIF = "notif_permission_prefs"
    private const val KEY_REQUESTED = "has_requested"
    /**
     * This lives in the object, so it resets only when the process restarts; it is set after
     * either the prompt or the settings dialog has been shown.
     */
    private var hasShownThisSession = false

    fun isGranted(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        // Below API 33 notifications need no runtime grant, so the permission counts as granted.
        return true
    }

    fun request(activity: Activity, launcher: ActivityResultLauncher<String>,
        onGranted: () -> Unit, onDenied: (() -> Unit)? = null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) { onGranted(); return }
        if (isGranted(activity)) { onGranted(); return }
        // This is only reached when the permission is not granted, so a second attempt in the same
        // process reports denial without asking again.
        if (hasShownThisSession) { onDenied?.invoke(); return }
        // The prompt is launched when a rationale is due or the prompt has never been launched.
        // Otherwise Android would not show it, which is the case after a permanent denial, so the
        // user is sent toward settings instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.POST_NOTIFICATIONS) || isFirstRequest(activity)) {
            markRequested(activity)
            // No callback runs on this path; the outcome arrives through the launcher, which
            // should forward it to handleResult.
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            hasShownThisSession = true
        } else {
            showSettingsDialog(activity)
            hasShownThisSession = true
            onDenied?.invoke()
        }
    }

    fun handleResult(isGranted: Boolean, onGranted: () -> Unit, onDenied: (() -> Unit)? = null) {
        if (isGranted) onGranted() else onDenied?.invoke()
    }

    private fun showSettingsDialog(activity: Activity) {
        UIHelper.showConfirm(activity, "Notifikasi Diperlukan",
            "Notifikasi penting untuk tawaran pesanan, status perjalanan, dan penghasilan Anda. Aktifkan di pengaturan.",
            R.drawable.ic_info, "Buka Settings", "Nanti", { openSettings(activity) })
    }

    private fun openSettings(activity: Activity) {
        activity.startActivity(Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", activity.packageName, null)
        })
    }

    fun registerFcmToken(scope: CoroutineScope? = null) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            val token = task.result ?: return@addOnCompleteListener
            // The topic subscription happens before the login check, so logged-out users are
            // subscribed as well.
            NotificationHelper.subscribeTopic("all_users")
            if (!DriverSession.isLoggedIn(MeluApp.instance)) return@addOnCompleteListener
            // Without a caller scope, each call creates a new IO scope that nothing cancels.
            val s = scope ?: CoroutineScope(Dispatchers.IO + SupervisorJob())
            // runCatching swallows any network failure, and the token is not sent again until this
            // method is called again.
            s.launch { runCatching { RetrofitClient.realDriverApiService.setFcmToken(JsonObject().apply { addProperty("token", token) }) } }
        }
    }

    private fun isFirstRequest(activity: Activity): Boolean {
        val prefs = activity.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE)
        // This returns true until markRequested has stored the flag.
        return !prefs.getBoolean(KEY_REQUESTED, false)
    }
    private fun markRequested(activity: Activity) {
        activity.getSharedPreferences(PREFS_NOTIF, Context.MODE_PRIVATE).edit().putBoolean(KEY_REQUESTED, true).apply()
    }
}
