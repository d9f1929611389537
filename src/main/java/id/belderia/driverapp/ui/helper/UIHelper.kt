package id.belderia.driverapp.ui.helper

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.widget.PopupWindow

/**
 * Dismissing while the owning activity is finishing or destroyed can throw, so that case is
 * skipped and any exception is swallowed.
 */
fun Dialog?.dismissSafely() {
    try {
        if (this != null && isShowing) {
            val ctx = context
            if (ctx is Activity) {
                if (!ctx.isFinishing && !ctx.isDestroyed) {
                    dismiss()
                }
            } else {
                dismiss()
            }
        }
    } catch (_: Exception) {
        // Avoid crash when context already gone
    }
}

fun PopupWindow?.dismissSafely() {
    try {
        if (this != null && isShowing) {
            dismiss()
        }
    } catch (_: Exception) {
    }
}

fun DialogInterface?.dismissSafely() {
    if (this == null) return
    // Dialogs go through the activity-state check; other DialogInterface types are just dismissed.
    if (this is Dialog) {
        this.dismissSafely()
    } else {
        try {
            dismiss()
        } catch (_: Exception) {
        }
    }
}
