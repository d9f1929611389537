/*
 * Shared UI helpers for the driver screens. They include null-tolerant dismiss extensions and a
 * singleton that builds the ride dialogs (incoming order with countdown, trip summary, active-trip
 * slider, passenger PIN), generic message and confirm dialogs, and one tracked loading overlay,
 * plus toasts, snackbars, link and in-app routing, and small text helpers. The dialog builders
 * first refuse to run for a finishing or destroyed Activity, and those that return a dialog give
 * null when show() throws. Buttons in the custom layouts dismiss through dismissSafely before
 * running the caller's callback. The loading overlay is the only state kept between calls.
 */
package id.belderia.driverapp.ui.helper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import id.belderia.driverapp.R
import id.belderia.driverapp.ui.main.MainActivity
import java.util.Locale
import kotlin.math.ceil

/**
 * Dismisses only a dialog that is showing, and skips it when the context is an Activity that is
 * finishing or destroyed. Any exception from dismiss is swallowed, so calling this on null or
 * twice does nothing.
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

/**
 * Same guard for PopupWindow, without the Activity check: only a showing popup is dismissed, and
 * any exception is swallowed.
 */
fun PopupWindow?.dismissSafely() {
    try {
        if (this != null && isShowing) {
            dismiss()
        }
    } catch (_: Exception) {
    }
}

/**
 * A DialogInterface that is a Dialog goes to the Dialog overload, so the Activity check applies.
 * Other implementations are dismissed directly, with exceptions swallowed.
 */
fun DialogInterface?.dismissSafely() {
    if (this == null) return
    if (this is Dialog) {
        this.dismissSafely()
    } else {
        try {
            dismiss()
        } catch (_: Exception) {
        }
    }
}

object UIHelper {

    /**
     * The one overlay made by showLoading. It is held here between calls so hideLoading can close
     * it from anywhere, and it is reset to null on hide so a later hide does nothing.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Avatar image used whenever no passenger photo is given. The trip-summary and active-trip
     * builders always use it.
     */
    private const val DUMMY_AVATAR_URL = "https://i.pravatar.cc/150?u=nusadriver"

    /**
     * Popup order masuk dengan timer progress (durasi = [durationSeconds]).
     */
    fun showIncomingOrderDialog(
        context: Context,
        onAccept: () -> Unit,
        onReject: () -> Unit,
        price: String = "Rp 42.000",
        pickupDist: String = "3km / 10 menit",
        destDist: String = "9km / 40 menit",
        durationSeconds: Int = 30,
        passengerName: String = "Penumpang",
        ratingText: String = "5.0",
        photoUrl: String? = null,
        serviceLabel: String? = null,
        vehicleLabel: String? = null,
        vehicleCategory: String? = null
    ): Dialog? {
        // Returns null without building anything when the Activity is going away, so callers must
        // handle a missing dialog.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return null

        val dialog = Dialog(context)
        dialog.setContentView(R.layout.layout_dialog_incoming_order)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window is 90% of the screen width, e.g. 972 px on a 1080 px display. Height follows
        // the content.
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        // Back and outside touches do not close it. The buttons, the countdown or the caller's own
        // dismiss are the exits.
        dialog.setCancelable(false)

        val ivAvatar = dialog.findViewById<ImageView>(R.id.iv_avatar)
        // A blank photo URL counts as absent, so the placeholder avatar is loaded.
        val avatarToLoad = if (!photoUrl.isNullOrBlank()) photoUrl else DUMMY_AVATAR_URL
        Glide.with(context)
            .load(avatarToLoad)
            .circleCrop()
            .into(ivAvatar)

        dialog.findViewById<TextView>(R.id.tv_price_val)?.text = price
        dialog.findViewById<TextView>(R.id.tv_pickup_val)?.text = pickupDist
        dialog.findViewById<TextView>(R.id.tv_dest_val)?.text = destDist
        dialog.findViewById<TextView>(R.id.tv_name)?.text = passengerName
        dialog.findViewById<TextView>(R.id.tv_rating)?.text = ratingText

        val tvService = dialog.findViewById<TextView>(R.id.tv_service_label)
        // A null or blank service label falls back to one picked from the vehicle category.
        tvService?.text = if (serviceLabel.isNullOrBlank()) serviceLabelFallback(vehicleCategory) else serviceLabel

        val tvVehicle = dialog.findViewById<TextView>(R.id.tv_vehicle_label)
        val ivIcon = dialog.findViewById<ImageView>(R.id.iv_vehicle_icon)
        // The vehicle text and icon appear only with a non-blank vehicle label. The motorcycle
        // icon is used when the category equals motor in any case, and the car icon for anything
        // else, including null.
        if (!vehicleLabel.isNullOrBlank()) {
            tvVehicle?.text = "($vehicleLabel)"
            tvVehicle?.visibility = View.VISIBLE
            ivIcon?.visibility = View.VISIBLE
            ivIcon?.setImageResource(
                if (vehicleCategory.equals("motor", ignoreCase = true)) R.drawable.ic_motorcycle
                else R.drawable.ic_car
            )
        } else {
            tvVehicle?.visibility = View.GONE
            ivIcon?.visibility = View.GONE
        }

        val pbTimer = dialog.findViewById<ProgressBar>(R.id.pb_timer)
        val tvTimer = dialog.findViewById<TextView>(R.id.tv_timer)
        // The timer counts in milliseconds while the bar has 1000 steps, so it drains smoothly
        // instead of jumping once per second.
        val totalDurationMs = durationSeconds * 1000L
        pbTimer?.max = 1000
        // Declared before it is assigned so the tick, button and dismiss handlers can all reach
        // the same timer to cancel it.
        var timer: CountDownTimer? = null

        // A 16 ms tick animates the bar. The label text still changes only once per second.
        timer = object : CountDownTimer(totalDurationMs, 16L) { // ~60fps
            override fun onTick(millisUntilFinished: Long) {
                // The timer stops itself if the Activity finishes, so views of a dead screen are
                // not updated.
                if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                    timer?.cancel()
                    return
                }
                
                // Rounding up keeps the label off 0 while time remains: 14200 ms left shows 0:15,
                // and 200 ms left shows 0:01.
                val seconds = ceil(millisUntilFinished / 1000.0).toInt()
                // This is the share of time left, scaled to 1000. With 30 s total and 15000 ms
                // left, 15000 × 1000 / 30000 = 500, which is half the bar. Multiplying before
                // dividing keeps integer precision.
                val progress = ((millisUntilFinished * 1000) / totalDurationMs).toInt()
                pbTimer?.progress = progress
                
                // Seconds are split for the m:ss label, e.g. 95 s shows as 1:35.
                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                tvTimer?.text = String.format(Locale.US, "%d:%02d", minutes, remainingSeconds)
            }

            override fun onFinish() {
                // If the Activity is gone, neither dismiss nor onReject runs.
                if (context is Activity && (context.isFinishing || context.isDestroyed)) return
                
                // Pastikan dialog masih tampil sebelum memicu onReject
                if (dialog.isShowing) {
                    pbTimer?.progress = 0
                    // Expiry counts as a rejection: the dialog closes first, then onReject runs.
                    dialog.dismissSafely()
                    onReject()
                }
            }
        }.start()

        // Each button cancels the timer before dismissing, so onFinish cannot later fire onReject
        // on top of the chosen action.
        dialog.findViewById<View>(R.id.btn_accept).setOnClickListener {
            timer?.cancel()
            dialog.dismissSafely()
            onAccept()
        }

        dialog.findViewById<View>(R.id.btn_reject).setOnClickListener {
            timer?.cancel()
            dialog.dismissSafely()
            onReject()
        }

        // Any other dismissal, including one the caller makes through the returned dialog, also
        // stops the countdown, so onReject is not triggered afterwards.
        dialog.setOnDismissListener { timer?.cancel() }

        // The timer is already running when show() is called, so it is cancelled here before null
        // is returned on failure.
        return try {
            dialog.show()
            dialog
        } catch (e: Exception) {
            timer?.cancel()
            null
        }
    }

    /**
     * Rincian penyelesaian perjalanan (net, gross, potongan) dan rating penumpang.
     */
    fun showCompletedTripDialog(
        context: Context,
        netText: String = "Rp0",
        distanceText: String = "-",
        grossText: String = "-",
        appFeeText: String = "-",
        coachingFeeText: String = "-",
        otherFeeText: String = "-",
        appFeeLabel: String? = null,
        coachingFeeLabel: String? = null,
        otherFeeLabel: String? = null,
        passengerName: String = "Penumpang",
        photoUrl: String? = null,
        orderNo: String? = null,
        onConfirm: (rating: Int) -> Unit = {}
    ): Dialog? {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return null

        val dialog = Dialog(context)
        dialog.setContentView(R.layout.layout_dialog_trip_summary)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(false)
        // Neither back nor an outside touch closes it. Inside the dialog, the confirm button is
        // the only way out, so onConfirm always gets a rating when the user leaves it.
        dialog.setCanceledOnTouchOutside(false)

        val ivAvatar = dialog.findViewById<ImageView>(R.id.iv_customer_rating)
        val avatarToLoad = if (!photoUrl.isNullOrBlank()) photoUrl else DUMMY_AVATAR_URL
        Glide.with(context)
            .load(avatarToLoad)
            .circleCrop()
            .into(ivAvatar)

        dialog.findViewById<TextView>(R.id.tv_total_income)?.text = netText
        dialog.findViewById<TextView>(R.id.tv_customer_name_rating)?.text = passengerName
        dialog.findViewById<TextView>(R.id.tv_fare_value)?.text = grossText
        dialog.findViewById<TextView>(R.id.tv_distance_value)?.text = distanceText
        // Fee labels are overwritten only when given. Otherwise the layout's own label text stays.
        if (!appFeeLabel.isNullOrBlank()) {
            dialog.findViewById<TextView>(R.id.tv_app_fee_label)?.text = appFeeLabel
        }
        if (!coachingFeeLabel.isNullOrBlank()) {
            dialog.findViewById<TextView>(R.id.tv_coaching_fee_label)?.text = coachingFeeLabel
        }
        if (!otherFeeLabel.isNullOrBlank()) {
            dialog.findViewById<TextView>(R.id.tv_other_fee_label)?.text = otherFeeLabel
        }
        dialog.findViewById<TextView>(R.id.tv_app_fee_value)?.text = appFeeText
        dialog.findViewById<TextView>(R.id.tv_coaching_fee_value)?.text = coachingFeeText
        dialog.findViewById<TextView>(R.id.tv_other_fee_value)?.text = otherFeeText

        val ratingBar = dialog.findViewById<RatingBar>(R.id.rb_customer)
        val tvHint = dialog.findViewById<TextView>(R.id.tv_rating_hint)
        tvHint?.text = "Beri nilai untuk $passengerName"

        // The hint switches to a thank-you line with the whole-star count, e.g. 4.5 stars reads as
        // 4.
        ratingBar?.setOnRatingBarChangeListener { _, rating, _ ->
            tvHint?.text = "Terima kasih atas nilai ${rating.toInt()} bintangnya!"
        }

        dialog.findViewById<View>(R.id.btn_confirm_summary).setOnClickListener {
            // Fractions are truncated, then 0 is raised to 1 and the result is capped at 5, e.g.
            // 3.5 gives 3. With no RatingBar in the layout, the rating sent is 5.
            val ratingResult = ratingBar?.rating?.toInt()?.coerceIn(1, 5) ?: 5
            dialog.dismissSafely()
            onConfirm(ratingResult)
        }

        return try {
            dialog.show()
            dialog
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The category is lowercased in the US locale. cargo gets its own label, while motor, any
     * other value and null share the default label.
     */
    private fun serviceLabelFallback(vehicleCategory: String?): String = when (vehicleCategory?.lowercase(Locale.US)) {
        "motor" -> "Antar Online"
        "cargo" -> "Nusa Kirim"
        else -> "Antar Online"
    }

    /**
     * Reuses the trip-summary layout but fills only the avatar and rating hint, and the callback
     * gets no rating. Cancelable is left at the Dialog default, so a back press closes it without
     * running onConfirm.
     */
    fun showTripSummaryDialog(context: Context, onConfirm: () -> Unit): Dialog? {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return null

        val dialog = Dialog(context)
        dialog.setContentView(R.layout.layout_dialog_trip_summary)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)

        val ivAvatar = dialog.findViewById<ImageView>(R.id.iv_customer_rating)
        Glide.with(context)
            .load(DUMMY_AVATAR_URL)
            .circleCrop()
            .into(ivAvatar)

        val ratingBar = dialog.findViewById<RatingBar>(R.id.rb_customer)
        val tvHint = dialog.findViewById<TextView>(R.id.tv_rating_hint)
        ratingBar?.setOnRatingBarChangeListener { _, rating, _ ->
            tvHint?.text = "Terima kasih atas nilai ${rating.toInt()} bintangnya!"
        }

        dialog.findViewById<View>(R.id.btn_confirm_summary).setOnClickListener {
            dialog.dismissSafely()
            onConfirm()
        }

        return try {
            dialog.show()
            dialog
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Bottom sheet for the trip in progress, showing the distance and time text and a
     * slide-to-confirm SeekBar.
     */
    fun showActiveTripBottomSheet(
        context: Context, 
        distanceStr: String = "900 meter", 
        timeStr: String = "1 menit",
        onConfirmed: () -> Unit = {}
    ): BottomSheetDialog? {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return null

        val bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setContentView(R.layout.layout_bottom_sheet_active_trip)

        val ivAvatar = bottomSheetDialog.findViewById<ImageView>(R.id.iv_avatar_bs)
        // On a BottomSheetDialog, findViewById returns a nullable view, so the image load runs
        // only when the view exists.
        if (ivAvatar != null) {
            Glide.with(context)
                .load(DUMMY_AVATAR_URL)
                .circleCrop()
                .into(ivAvatar)
        }

        bottomSheetDialog.findViewById<TextView>(R.id.tv_distance_bs)?.text = distanceStr
        bottomSheetDialog.findViewById<TextView>(R.id.tv_time_bs)?.text = timeStr

        val sbConfirm = bottomSheetDialog.findViewById<SeekBar>(R.id.sb_confirm)
        sbConfirm?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Passing 95 counts as a finished slide: the thumb snaps to the end, the sheet
                // closes and onConfirmed runs. This reacts to any progress change, since fromUser
                // is not checked.
                if (progress > 95) {
                    seekBar?.progress = 100
                    bottomSheetDialog.dismissSafely()
                    onConfirmed()
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Releasing the thumb short of 95 sends it back to the start, so a partial slide
                // does not stay half-way.
                if ((seekBar?.progress ?: 0) < 95) {
                    seekBar?.progress = 0
                }
            }
        })

        return try {
            bottomSheetDialog.show()
            bottomSheetDialog
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Only one loading overlay exists at a time, because any previous one is closed first.
     */
    fun showLoading(context: Context, message: String = "Memuat...") {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        
        hideLoading()
        
        try {
            // A full-screen translucent theme that cannot be cancelled keeps the overlay covering
            // the screen until hideLoading.
            loadingDialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar).apply {
                setContentView(R.layout.dialog_loading)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                findViewById<TextView>(R.id.tv_loading_text)?.text = message
                window?.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // show() runs inside apply before the field is assigned, so if it throws the field
                // stays null and the exception is dropped.
                show()
            }
        } catch (e: Exception) {
        }
    }

    fun showLoadingSecure(activity: Activity, message: String = "Memuat...") {
        showLoading(activity, message)
        // FLAG_SECURE keeps the Activity window out of screenshots and non-secure displays while
        // loading. The dismiss listener clears the flag when hideLoading closes the overlay.
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        loadingDialog?.setOnDismissListener {
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun hideLoading() {
        // Works when nothing is showing, and clears the field either way.
        loadingDialog?.dismissSafely()
        loadingDialog = null
    }

    /**
     * Single-button variant. With no negative text, back and outside touches cannot close it.
     */
    fun showMessage(
        context: Context,
        title: String? = null,
        message: String,
        iconRes: Int? = null,
        positiveText: String = "OK",
        onPositive: (() -> Unit)? = null
    ): Dialog? {
        return showModernDialog(
            context = context,
            title = title,
            message = message,
            iconRes = iconRes,
            extraView = null,
            positiveText = positiveText,
            negativeText = null,
            onPositive = onPositive,
            onNegative = null
        )
    }

    /**
     * Two-button variant. The negative text is non-null by default, so back or an outside touch
     * also closes it, and that runs neither callback.
     */
    fun showConfirm(
        context: Context,
        title: String? = null,
        message: String,
        iconRes: Int? = null,
        positiveText: String = "Ya",
        negativeText: String = "Batal",
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null
    ): Dialog? {
        return showModernDialog(
            context = context,
            title = title,
            message = message,
            iconRes = iconRes,
            extraView = null,
            positiveText = positiveText,
            negativeText = negativeText,
            onPositive = onPositive,
            onNegative = onNegative
        )
    }

    /**
     * Exposes every option, including an extra view and a null positiveText, which hides that
     * button. Arguments are passed by position, so they must stay in showModernDialog's parameter
     * order.
     */
    fun showCustomDialog(
        context: Context,
        title: String? = null,
        message: String? = null,
        iconRes: Int? = null,
        extraView: View? = null,
        positiveText: String? = "OK",
        negativeText: String? = null,
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null
    ) = showModernDialog(context, title, message, iconRes, extraView, positiveText, negativeText, onPositive, onNegative)

    /**
     * Builds all the generic variants from one layout, showing each part only when its value is
     * present.
     */
    private fun showModernDialog(
        context: Context,
        title: String?,
        message: String?,
        iconRes: Int?,
        extraView: View?,
        positiveText: String?,
        negativeText: String?,
        onPositive: (() -> Unit)?,
        onNegative: (() -> Unit)?
    ): Dialog? {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return null
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_modern_message)
        // A negative button makes the dialog closable by back and outside touch. Without one, the
        // user must use the positive button.
        dialog.setCancelable(negativeText != null)
        dialog.setCanceledOnTouchOutside(negativeText != null)

        // Safe width calculation
        val width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
        dialog.window?.let { window ->
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(android.view.Gravity.CENTER)
            window.setDimAmount(0.5f)
        }

        val ivIcon = dialog.findViewById<ImageView>(R.id.iv_dialog_icon)
        // Icon and title are only switched to visible here, never hidden, so without a value they
        // keep the layout's own visibility.
        if (iconRes != null && ivIcon != null) {
            ivIcon.setImageResource(iconRes)
            ivIcon.visibility = View.VISIBLE
        }

        val tvTitle = dialog.findViewById<TextView>(R.id.tv_dialog_title)
        if (!title.isNullOrBlank() && tvTitle != null) {
            tvTitle.text = title
            tvTitle.visibility = View.VISIBLE
        }

        val tvMessage = dialog.findViewById<TextView>(R.id.tv_dialog_message)
        tvMessage?.text = message ?: ""
        // A null or blank message hides the text view instead of leaving an empty gap.
        tvMessage?.visibility = if (!message.isNullOrBlank()) View.VISIBLE else View.GONE

        val layoutExtra = dialog.findViewById<FrameLayout>(R.id.layout_dialog_extra)
        if (extraView != null && layoutExtra != null) {
            layoutExtra.visibility = View.VISIBLE
            // The container is emptied so it holds only the given view. extraView must not already
            // have a parent, since addView throws for a view attached elsewhere.
            layoutExtra.removeAllViews()
            layoutExtra.addView(extraView)
        }

        val btnPositive = dialog.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_dialog_positive)
        if (btnPositive != null) {
            // The positive button dismisses before its callback runs. A null positiveText hides
            // the button.
            if (positiveText != null) {
                btnPositive.text = positiveText
                btnPositive.setOnClickListener { 
                    dialog.dismissSafely()
                    onPositive?.invoke() 
                }
            } else {
                btnPositive.visibility = View.GONE
            }
        }

        val btnNegative = dialog.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_dialog_negative)
        val spacer = dialog.findViewById<View>(R.id.dialog_button_spacer)
        // The negative button and its spacer are switched together, and only when both exist in
        // the layout.
        if (btnNegative != null && spacer != null) {
            if (negativeText != null) {
                btnNegative.text = negativeText
                btnNegative.visibility = View.VISIBLE
                spacer.visibility = View.VISIBLE
                btnNegative.setOnClickListener { 
                    dialog.dismissSafely()
                    onNegative?.invoke() 
                }
            } else {
                btnNegative.visibility = View.GONE
                spacer.visibility = View.GONE
            }
        }

        return try {
            dialog.show()
            dialog
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Platform alert with one OK button that runs onOk. Back or an outside touch closes it without
     * calling onOk, and failures to show are swallowed.
     */
    fun alert(context: Context, title: String?, message: String, onOk: (() -> Unit)? = null) {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        try {
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK") { _, _ -> onOk?.invoke() }
                .show()
        } catch (e: Exception) {}
    }

    /**
     * Two-button platform dialog. Closing it by back or an outside touch runs neither callback,
     * and failures to show are swallowed.
     */
    fun confirm(
        context: Context,
        title: String?,
        message: String,
        positiveText: String = "Ya",
        negativeText: String = "Batal",
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null
    ) {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        try {
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText) { _, _ -> onPositive?.invoke() }
                .setNegativeButton(negativeText) { _, _ -> onNegative?.invoke() }
                .show()
        } catch (e: Exception) {}
    }

    /**
     * Driver memutuskan: terima pembatalan atau tolak.
     */
    fun showCancellationRequestDialog(
        context: Context,
        stageLabel: String?,
        reason: String?,
        deductionText: String?,
        refundText: String?,
        onAccept: () -> Unit,
        onDecline: () -> Unit
    ) {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        // The message is built in pieces: the stage in lower case when given, the reason only when
        // present, the refund amount when given, and the deduction only when present and not the
        // literal Rp0.
        val message = buildString {
            append("Penumpang meminta membatalkan pesanan")
            if (!stageLabel.isNullOrBlank()) append(" saat ${stageLabel.lowercase()}")
            append(".\n\n")
            if (!reason.isNullOrBlank()) {
                append("Alasan: $reason\n\n")
            }
            append("Bila Anda TERIMA, pesanan dibatalkan dan dana penumpang ")
            if (!refundText.isNullOrBlank()) append("dikembalikan $refundText")
            else append("dikembalikan")
            if (!deductionText.isNullOrBlank() && deductionText != "Rp0") {
                append(" setelah potongan $deductionText")
            }
            append(".\nBila Anda TOLAK, perjalanan dilanjutkan.")
        }
        try {
            // The button slots are swapped relative to the callbacks: the positive button calls
            // onDecline and the negative one calls onAccept. The dialog cannot be cancelled, so
            // one of them must be pressed.
            AlertDialog.Builder(context)
                .setTitle("Permintaan pembatalan")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tolak") { _, _ -> onDecline() }
                .setNegativeButton("Terima") { _, _ -> onAccept() }
                .show()
        } catch (e: Exception) {}
    }

    /**
     * Dialog PIN alfanumerik 2 karakter dari penumpang.
     */
    fun showPassengerPinDialog(
        context: Context,
        onSubmit: (pin: String, dialog: PassengerPinDialog) -> Unit,
        onCancelOrder: () -> Unit,
    ): PassengerPinDialog? {
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return null
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.layout_dialog_passenger_pin)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is 88% of the screen width, centred, with a heavier dim than the generic
        // dialogs.
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.88).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setGravity(android.view.Gravity.CENTER)
        dialog.window?.setDimAmount(0.6f)
        dialog.setCancelable(false)

        val et1 = dialog.findViewById<EditText>(R.id.et_pin_1)
        val et2 = dialog.findViewById<EditText>(R.id.et_pin_2)
        val tvError = dialog.findViewById<TextView>(R.id.tv_pin_error)
        val btnSubmit = dialog.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_pin_submit)
        val btnCancel = dialog.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_pin_cancel)
        val pb = dialog.findViewById<ProgressBar>(R.id.pb_pin)

        // The handle gets only the input fields that were found, in order. It is passed to
        // onSubmit so the caller can show progress, an error, or dismiss after checking the PIN.
        val handle = PassengerPinDialog(
            dialog = dialog,
            errorView = tvError,
            inputs = listOfNotNull(et1, et2),
            submit = btnSubmit,
            progress = pb,
            cancel = btnCancel
        )

        et1?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each change is cleaned to uppercase letters and digits. Writing the cleaned text
                // back re-enters this watcher, which then sees no difference and stops. For
                // example, a typed lowercase a becomes A, and a dash is removed.
                val raw = s?.toString()
                val filtered = normalizePinChar(raw)
                if (filtered != raw) {
                    et1.setText(filtered)
                    et1.setSelection(filtered.length)
                }
                // Any edit hides an earlier error.
                handle.clearError()
                // Once the first field holds exactly one character, focus jumps to the second
                // field.
                if (filtered.length == 1) et2?.requestFocus()
            }
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        et2?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val raw = s?.toString()
                val filtered = normalizePinChar(raw)
                if (filtered != raw) {
                    et2.setText(filtered)
                    et2.setSelection(filtered.length)
                }
                handle.clearError()
            }
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Backspace on an empty second field moves focus back to the first field and consumes the
        // key. Otherwise the key is left to the field.
        et2?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (et2.text.isNullOrEmpty() && et1 != null) {
                    et1.requestFocus()
                    return@setOnKeyListener true
                }
            }
            false
        }

        btnSubmit?.setOnClickListener {
            val code = handle.code()
            // Fewer than two characters shows the invalid-PIN error through the handle, which also
            // clears the fields. onSubmit is only reached with at least two characters.
            if (code.length < 2) {
                handle.showError(context.getString(R.string.pin_dialog_invalid))
                return@setOnClickListener
            }
            onSubmit(code, handle)
        }

        // Cancel closes the dialog and runs onCancelOrder without going through the handle.
        btnCancel?.setOnClickListener {
            dialog.dismissSafely()
            onCancelOrder()
        }

        return try {
            dialog.show()
            // The first field takes focus only after show succeeds.
            et1?.requestFocus()
            handle
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Keeps only letters and digits, uppercased, without limiting the length, so a1-b becomes A1B.
     * Null becomes an empty string.
     */
    internal fun normalizePinChar(raw: String?): String {
        return (raw ?: "")
            .filter { it.isLetterOrDigit() }
            .uppercase()
    }

    /**
     * Unlike the dialog builders, this has no lifecycle check.
     */
    fun toast(context: Context, message: String, lengthLong: Boolean = false) {
        Toast.makeText(context, message, if (lengthLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun snackbar(view: View, message: String, actionText: String? = null, onAction: (() -> Unit)? = null) {
        // The action is added only when both the text and the handler are given, so passing just
        // one shows a plain message.
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        if (actionText != null && onAction != null) {
            snackbar.setAction(actionText) { onAction() }
        }
        snackbar.show()
    }

    fun snackbarError(view: View, message: String, onRetry: () -> Unit) {
        // The snackbar stays until the red retry action is tapped or it is dismissed some other
        // way.
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
            .setAction("Coba Lagi") { onRetry() }
            .setActionTextColor(Color.RED)
            .show()
    }

    /**
     * Prefers the user-set device name from global settings on API 25 and above. Otherwise it
     * builds a name from manufacturer and model.
     */
    fun getDeviceName(context: Context): String? {
        val manufacturer = Build.MANUFACTURER
        var model = Build.MODEL
        
        // Untuk Android 7.1+, ada field global yang bisa menyimpan nama device secara spesifik
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
        } else {
            null
        }

        val deviceName = if (name.isNullOrBlank()) {
            // The check is case-insensitive and avoids repeating the brand: manufacturer acme with
            // model Acme X1 gives Acme X1, while model X1 gives ACME X1.
            if (model.lowercase().startsWith(manufacturer.lowercase())) {
                model
            } else {
                "${manufacturer.uppercase()} $model"
            }
        } else {
            name
        }
        return deviceName ?: "Unknown Device"
    }

    fun openUrl(context: Context, url: String, title: String? = null) {
        // Blank URLs are ignored without feedback.
        if (url.isBlank()) return

        // Deteksi skema in-app
        if (url.startsWith("in-app/")) {
            handleInAppNavigation(context, url)
            return
        }

        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Any failure to start, such as no app handling the URI, shows a short toast instead
            // of propagating.
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Tidak dapat membuka tautan", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Menangani navigasi in-app berdasarkan format URL: app://TargetActivity?query=val
     * Berguna untuk centralized navigation seperti 'in-app/MainActivity'
     */
    fun handleInAppNavigation(context: Context, path: String) {
        // Mengubah format in-app/MainActivity menjadi app://MainActivity agar bisa di-parse Uri
        val urlToParse = if (path.startsWith("in-app/")) {
            path.replaceFirst("in-app/", "app://")
        } else {
            "app://${path}"
        }
        
        val uri = try {
            Uri.parse(urlToParse)
        } catch (e: Exception) {
            null
        }

        // Menggunakan host sebagai penentu Activity
        // Contoh: app://MainActivity -> MainActivity
        // Jika parse gagal, fallback ke substringBefore("?")
        val targetName = uri?.host ?: path.substringBefore("?")
        
        // Only MainActivity is mapped. Any other target shows a toast naming the page as not
        // found.
        val targetClass: Class<*>? = when(targetName) {
            "MainActivity" -> MainActivity::class.java
            else -> null
        }
        
        if (targetClass != null) {
            // Every query parameter is copied as a String extra, so tab=2 arrives as the string 2,
            // not as an integer.
            val intent = Intent(context, targetClass)
            
            // Ekstrak semua query parameters jika uri berhasil di-parse
            uri?.queryParameterNames?.forEach { key ->
                intent.putExtra(key, uri.getQueryParameter(key))
            }
            
            // Pastikan FLAG_ACTIVITY_CLEAR_TOP untuk MainActivity agar tidak menumpuk instance
            if (targetName == "MainActivity") {
                // With CLEAR_TOP, SINGLE_TOP hands the intent to an existing instance's
                // onNewIntent instead of recreating it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            
            context.startActivity(intent)
        } else {
            Toast.makeText(context, "Halaman $targetName tidak ditemukan", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Menggantikan pesan error teknis dengan pesan yang lebih ramah bagi pengguna
     */
    fun filterMessage(message: String?): String? {
        // Null and blank messages are returned unchanged.
        if (message.isNullOrBlank()) return message
        // Any message containing timeout, in any case, is replaced by a fixed connection hint. All
        // others are returned as they are.
        if (message.contains("timeout", ignoreCase = true)) {
            return "Mohon periksa koneksi internet anda."
        }
        return message
    }
}
