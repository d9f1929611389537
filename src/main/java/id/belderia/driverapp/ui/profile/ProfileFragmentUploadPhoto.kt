/*
 * Builds an upload body from a picked image URI and sends it on the IO dispatcher, then refreshes
 * the profile screen. Failures at either stage end in a toast carrying the error message or a
 * fallback text.
 */
package id.belderia.driverapp.ui.profile

import android.net.Uri
import android.widget.Toast

import id.belderia.driverapp.ui.helper.UIHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Membaca foto dari [uri] lalu mengunggahnya sebagai foto profil.
 */
internal suspend fun ProfileFragment.uploadPhoto(uri: Uri) {
    // The context is taken on the calling thread before switching, since requireContext throws
    // once the fragment is detached.
    val ctx = requireContext()
    val built = withContext(Dispatchers.IO) {
        uploadPhotoPayload(ctx, uri)
    }
    built.onSuccess { (_, body) ->
        swipeRefresh.isRefreshing = true
        val result = withContext(Dispatchers.IO) {
            uploadPhotoResult(body, this@uploadPhoto)
        }
        swipeRefresh.isRefreshing = false
        // The spinner is cleared first, so a fragment detached during the upload still stops
        // refreshing before the UI work is skipped.
        if (!isAdded) return
        result.onSuccess { path ->
            // Update lokal dulu, lalu muat ulang profil.
            current = current?.copy(photo_url = path)
            loadProfile(initial = false)
            Toast.makeText(context, "Foto profil diperbarui.", Toast.LENGTH_SHORT).show()
        }.onFailure {
            Toast.makeText(
                context,
                UIHelper.filterMessage(it.message) ?: "Gagal mengunggah foto.",
                Toast.LENGTH_LONG
            ).show()
        }
    }.onFailure {
        if (isAdded) {
            Toast.makeText(
                context,
                it.message ?: "Gagal membaca foto.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
