/*
 * Turns the image behind a content Uri into an upload payload, pairing its MIME type with a
 * request body, or returns a failed Result.
 */
package id.belderia.driverapp.ui.profile

import android.content.Context
import android.net.Uri

import kotlin.Pair

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Baca foto dari Uri jadi payload unggahan (tipe MIME dan body). */
internal suspend fun uploadPhotoPayload(ctx: Context, uri: Uri): Result<Pair<String, RequestBody>> {
    return try {
        val bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalStateException("Foto tidak dapat dibaca.")
        if (bytes.isEmpty()) throw IllegalStateException("Foto kosong.")
        // A photo of exactly MAX_PHOTO_BYTES still passes; only larger files fail.
        if (bytes.size > ProfileFragment.MAX_PHOTO_BYTES) {
            throw IllegalStateException("Ukuran foto maksimal 3 MB.")
        }

        // Without a resolver type, image/jpeg is used, and that string also sets the body's media
        // type.
        val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
        Result.success(mime to bytes.toRequestBody(mime.toMediaTypeOrNull()))
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
