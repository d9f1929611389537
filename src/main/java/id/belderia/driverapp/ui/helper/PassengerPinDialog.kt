/*
 * Wraps an already built PIN dialog and its views so callers can read the entered code, show or
 * clear an error, toggle a busy state and dismiss it. Every view except the dialog may be null and
 * is then skipped. showError puts up the given or default invalid-PIN text, clears the fields,
 * refocuses the first one and ends the busy state.
 */
package id.belderia.driverapp.ui.helper

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import id.belderia.driverapp.R

class PassengerPinDialog(
  private val dialog: Dialog,
  private val errorView: TextView?,
  private val inputs: List<EditText>,
  private val submit: MaterialButton?,
  private val progress: ProgressBar?,
  private val cancel: MaterialButton?
) {

  val isShowing: Boolean
    get() = dialog.isShowing

  fun dismiss() {
    dialog.dismissSafely()
  }

  /**
   * Empty or null fields contribute nothing, so two fields holding a and 7 give A7.
   */
  fun code(): String = inputs.joinToString("") { it.text?.toString().orEmpty() }
    .uppercase()

  fun clearError() {
    errorView?.visibility = View.GONE
  }

  fun showError(message: String? = null) {
    errorView?.text = message.takeIf { !it.isNullOrBlank() }
      ?: errorView?.context?.getString(R.string.pin_dialog_invalid).orEmpty()
    errorView?.visibility = View.VISIBLE
    inputs.forEach { it.setText("") }
    inputs.firstOrNull()?.requestFocus()
    showLoading(false)
  }

  fun showLoading(loading: Boolean) {
    progress?.visibility = if (loading) View.VISIBLE else View.GONE
    submit?.isEnabled = !loading
    cancel?.isEnabled = !loading
    inputs.forEach { it.isEnabled = !loading }
  }
}
