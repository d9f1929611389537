/*
 * Wraps the AndroidX single-permission request flow for one Activity. request reports an already
 * granted permission at once, may show a non-cancelable rationale dialog first, and otherwise
 * launches the system prompt. Every outcome goes to the one onResult callback. The launcher is
 * registered when the helper is built, so register must run before the Activity is started, as
 * AndroidX requires.
 */
package id.belderia.driverapp.ui.helper

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class PermissionHelper private constructor(
  private val activity: AppCompatActivity,
  private val onResult: (permission: String, granted: Boolean) -> Unit
) {
  private var pendingPermission: String? = null

  private val permissionLauncher: ActivityResultLauncher<String> = activity.registerForActivityResult(
    ActivityResultContracts.RequestPermission()
  ) { granted ->
    pendingPermission?.let { permission ->
      onResult(permission, granted)
    }
  }

  fun request(permission: String, rationaleMessage: String? = null) {
    // Only the latest requested permission is remembered, so a second request made before the
    // first answer reports its result under the newer name.
    pendingPermission = permission
    if (isGranted(activity, permission)) {
      onResult(permission, true)
      return
    }

    if (!rationaleMessage.isNullOrBlank() && activity.shouldShowRequestPermissionRationale(permission)) {
      AlertDialog.Builder(activity)
        .setTitle("Izin Akses Diperlukan")
        .setMessage(rationaleMessage)
        .setPositiveButton("Lanjutkan") { _, _ -> permissionLauncher.launch(permission) }
        .setNegativeButton("Batal") { _, _ -> onResult(permission, false) }
        .setCancelable(false)
        .show()
      return
    }

    permissionLauncher.launch(permission)
  }

  companion object {
    fun isGranted(context: Context, permission: String): Boolean =
      ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * With no permissions given this returns true.
     */
    fun isAllGranted(context: Context, vararg permissions: String): Boolean = permissions.all { permission ->
      isGranted(context, permission)
    }

    fun register(activity: AppCompatActivity, onResult: (String, Boolean) -> Unit): PermissionHelper =
      PermissionHelper(activity, onResult)
  }
}
