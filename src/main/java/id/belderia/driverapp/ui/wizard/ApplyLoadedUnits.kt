/*
 * Loads the registered or rental unit list in the background, then hides the progress view. It
 * either stores and binds the items on the activity, or shows an error text with a retry button
 * when the request failed.
 */
package id.belderia.driverapp.ui.wizard

import android.widget.TextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyLoadedUnits(activity: DailyPreferenceWizardActivity, registered: Boolean, progress: android.view.View, container: android.view.View, errorText: TextView, retry: android.view.View) {
    val outcome = withContext(Dispatchers.IO) { loadUnitsResult(registered) }
    progress.visibility = android.view.View.GONE
    outcome.onSuccess { data ->
        val items = data?.items ?: emptyList()
        activity.unitsDummy = data?.is_dummy == true
        if (registered) activity.registeredUnits = items else activity.rentalUnits = items
        if (items.isEmpty()) {
            errorText.text = "Belum ada kendaraan yang bisa dipilih."
            errorText.visibility = android.view.View.VISIBLE
        } else {
            activity.bindUnits(container, items, !registered)
        }
    }.onFailure {
        errorText.text = it.message ?: "Gagal memuat kendaraan."
        errorText.visibility = android.view.View.VISIBLE
        retry.visibility = android.view.View.VISIBLE
        // Retry restarts the load with the same container and flag.
        retry.setOnClickListener { activity.loadUnits(container, registered) }
    }
}
