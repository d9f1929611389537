/*
 * A location text field that turns typing into a delayed autocomplete search, shows the results in
 * a popup under the field, and geocodes the tapped row into a GeoPick. Each user edit clears the
 * current pick and restarts the delay. setPick and clear raise suppressText around their own
 * setText calls so the text watcher skips that work. Network calls run on the IO dispatcher inside
 * a main-thread scope and are stored in searchJob, so a newer search cancels an older one.
 * Detaching cancels the scope for good, so coroutines launched after a later reattach do not run.
 */
package id.belderia.driverapp.ui.components

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.PlaceResolvedDto
import id.belderia.driverapp.data.network.PlaceSuggestionDto
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.helper.dismissSafely
import id.belderia.driverapp.ui.nextorder.GeoPick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Input lokasi dengan tombol X dan dropdown saran.
 */
class LocationFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, and Main.immediate
     * lets the fold callbacks update views without another dispatch when they are already on the
     * main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val searchHandler = Handler(Looper.getMainLooper())

    /**
     * Holds whichever request ran last, autocomplete or geocode, so a new keystroke cancels either
     * kind and its late result never reaches the popup.
     */
    private var searchJob: Job? = null
    /**
     * Kept so the pending search can be removed before a new one is posted, or on detach.
     */
    private var debounceRunnable: Runnable? = null
    /**
     * Only showSuggestionsPopup sets this; dismissSuggestions, the popup's own dismiss listener
     * and a failed show all set it back to null.
     */
    private var suggestionPopup: PopupWindow? = null
    /**
     * Only setPick sets this; any user edit resets it to null, so picked never describes text the
     * user has changed.
     */
    private var currentPick: GeoPick? = null
    /**
     * True only while setPick or clear write the text, so the watcher leaves currentPick and the
     * search alone.
     */
    private var suppressText = false

    private val etField: EditText
    private val ivClear: ImageView
    val editText: EditText get() = etField

    var onPicked: ((GeoPick) -> Unit)? = null
    var onCleared: ((LocationFieldView) -> Unit)? = null

    val picked: GeoPick? get() = currentPick

    /**
     * Text made only of spaces counts as empty, whether or not a pick is set.
     */
    val isEmpty: Boolean get() = etField.text.isNullOrBlank()

    init {
        // attachToRoot is true, so root is this FrameLayout and the lookups search the inflated
        // children.
        val root = LayoutInflater.from(context).inflate(R.layout.view_location_field, this, true)
        etField = root.findViewById(R.id.et_location_field)
        ivClear = root.findViewById(R.id.iv_location_clear)

        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.LocationFieldView).apply {
                // A blank hint attribute leaves the layout's own hint in place.
                getString(R.styleable.LocationFieldView_melu_hint)?.let { hint ->
                    if (hint.isNotBlank()) etField.hint = hint
                }
                recycle()
            }
        }

        ivClear.setOnClickListener { clear() }

        etField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs before the suppressText check, so the clear icon also follows text that
                // setPick or clear write.
                updateClearIcon(!s.isNullOrEmpty())
                if (suppressText) return
                currentPick = null
                dismissSuggestions()
                // The query is trimmed, so surrounding spaces neither count toward the
                // three-character minimum nor reach the request.
                debounceSearch(s?.toString()?.trim().orEmpty())
            }
        })

        // Losing focus closes the popup; runSearch and showSuggestionsPopup also check focus,
        // because results can arrive after focus has left.
        etField.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) dismissSuggestions()
        }
    }

    fun setHint(hint: String) {
        etField.hint = hint
    }

    fun setImeOptions(options: Int) {
        etField.imeOptions = options
    }

    fun requestInputFocus() {
        etField.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(etField, 0)
    }

    /**
     * The cursor is moved to the end of the address. onPicked fires whether the pick comes from a
     * tapped suggestion or from a caller.
     */
    fun setPick(pick: GeoPick) {
        currentPick = pick
        suppressText = true
        etField.setText(pick.address)
        etField.setSelection(etField.text?.length ?: 0)
        suppressText = false
        dismissSuggestions()
        updateClearIcon(true)
        onPicked?.invoke(pick)
    }

    /**
     * onCleared fires even when the field was already empty.
     */
    fun clear() {
        dismissSuggestions()
        currentPick = null
        suppressText = true
        etField.setText("")
        suppressText = false
        updateClearIcon(false)
        onCleared?.invoke(this)
    }

    private fun updateClearIcon(visible: Boolean) {
        ivClear.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The result is truncated, for example dp(16) at density 2.75 is 44 pixels.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    // Tunda pencarian hingga pengguna berhenti mengetik.
    private fun debounceSearch(query: String) {
        // Every call first drops both the pending timer and any running request. For example,
        // "Jak" schedules a search 1.5 seconds later, while "Ja" only closes the popup.
        searchJob?.cancel()
        debounceRunnable?.let { searchHandler.removeCallbacks(it) }
        if (query.length < 3) {
            dismissSuggestions()
            return
        }
        debounceRunnable = Runnable { runSearch(query) }
        searchHandler.postDelayed(debounceRunnable!!, 1500L)
    }

    private fun runSearch(query: String) {
        // Focus may have moved during the 1.5-second delay, and then no request is made.
        if (!etField.isFocused) {
            dismissSuggestions()
            return
        }
        // This placeholder is replaced by the results, because showSuggestionsPopup dismisses the
        // current popup first.
        showSuggestionMessage("Mencari saran…")
        searchJob = scope.launch {
            // Non-2xx responses and exceptions both become failures and share one message. A null
            // body or null item list becomes an empty list, which shows the no-results message.
            withContext<Result<List<PlaceSuggestionDto>>>(Dispatchers.IO) {
                try {
                    val response = RetrofitClient.driverApiService.getPlaceAutocomplete(query)
                    if (response.isSuccessful) {
                        Result.success(response.body()?.data?.items.orEmpty())
                    } else {
                        Result.failure(RuntimeException("autocomplete ${response.code()}"))
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }.fold(
                onSuccess = { list -> showSuggestionList(list) },
                onFailure = {
                    showSuggestionMessage(
                        "Saran tidak dapat dimuat. Pastikan backend & kunci Google (Places API) aktif."
                    )
                }
            )
        }
    }

    private fun dismissSuggestions() {
        suggestionPopup?.dismissSafely()
        suggestionPopup = null
    }

    private fun popupContainer(): LinearLayout =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = ContextCompat.getDrawable(context, R.drawable.bg_dropdown_suggestions)
            // Clips the rows to the outline of the drawable background.
            clipToOutline = true
            isClickable = true
            setPadding(dp(4), dp(4), dp(4), dp(4))
        }

    private fun showSuggestionsPopup(content: LinearLayout) {
        dismissSuggestions()
        // The old popup is always dismissed, but a new one is shown only while the field has
        // focus.
        if (!etField.isFocused) return
        // The width is the screen width minus 32dp; with the xOffset below, this leaves 16dp on
        // each side of the popup.
        val width = resources.displayMetrics.widthPixels - dp(32)
        PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // A non-focusable popup leaves the keyboard and the text field active while the user
            // keeps typing.
            isFocusable = false
            isOutsideTouchable = true
            elevation = dp(14).toFloat()
            // Clears the reference when the popup is dismissed from outside this class as well.
            setOnDismissListener { suggestionPopup = null }
            suggestionPopup = this
            // A touch outside the popup is consumed and closes it.
            setTouchInterceptor { _, event ->
                if (event.action == android.view.MotionEvent.ACTION_OUTSIDE) {
                    dismissSuggestions()
                    true
                } else {
                    false
                }
            }
            val fieldPos = IntArray(2)
            etField.getLocationInWindow(fieldPos)
            // The offset makes the popup start 16dp from the window's left edge, not from the
            // field's. Example: field at x=120px, density 2 gives dp(16)=32 and an offset of -88,
            // so the popup's left edge lands at x=32.
            val xOffset = dp(16) - fieldPos[0]
            // If showing throws, the reference is dropped, so later calls don't treat a popup that
            // never appeared as open.
            try {
                showAsDropDown(etField, xOffset, dp(8))
            } catch (e: Exception) {
                suggestionPopup = null
            }
        }
    }

    private fun showSuggestionMessage(text: String) {
        val container = popupContainer()
        container.addView(TextView(context).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
            textSize = 13f
            setPadding(dp(14), dp(12), dp(14), dp(12))
        })
        showSuggestionsPopup(container)
    }

    private fun showSuggestionList(items: List<PlaceSuggestionDto>) {
        if (items.isEmpty()) {
            showSuggestionMessage("Tidak ada hasil. Coba kata kunci lain.")
            return
        }
        val container = popupContainer()
        val dividerColor = ContextCompat.getColor(context, R.color.divider_color)
        // At most five rows are shown.
        items.take(5).forEachIndexed { index, pred ->
            val row = LayoutInflater.from(context)
                .inflate(R.layout.item_place_suggestion, container, false)
            val tvMain = row.findViewById<TextView>(R.id.tv_suggestion_main)
            // Falls back to the description, then to an empty string.
            tvMain.text = pred.main_text ?: pred.description ?: ""
            val secondary = pred.secondary_text
            val tvSecondary = row.findViewById<TextView>(R.id.tv_suggestion_secondary)
            tvSecondary.text = secondary ?: ""
            tvSecondary.visibility = if (secondary.isNullOrBlank()) View.GONE else View.VISIBLE
            row.setOnClickListener {
                // The geocode query is the description, or else the main and secondary texts
                // joined with ", ", which is empty when both are null.
                val label = pred.description
                    ?: listOfNotNull(pred.main_text, pred.secondary_text).joinToString(", ")
                chooseSuggestion(label)
            }
            container.addView(row)
            // A divider goes between rows only. Both checks stop one after the last shown row:
            // seven items give rows 0–4 and dividers after rows 0–3.
            if (index < items.size - 1 && index < 4) {
                val divider = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dp(1)
                    ).apply {
                        marginStart = dp(48)
                        marginEnd = dp(8)
                    }
                    setBackgroundColor(dividerColor)
                }
                container.addView(divider)
            }
        }
        showSuggestionsPopup(container)
    }

    private fun chooseSuggestion(displayText: String) {
        // No loading message is shown while geocoding. Storing the job in searchJob lets the next
        // keystroke cancel it.
        dismissSuggestions()
        searchJob = scope.launch {
            withContext<Result<PlaceResolvedDto?>>(Dispatchers.IO) {
                try {
                    val response = RetrofitClient.driverApiService.geocodePlace(displayText)
                    if (response.isSuccessful) {
                        Result.success(response.body()?.data)
                    } else {
                        Result.failure(RuntimeException("geocode ${response.code()}"))
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }.fold(
                onSuccess = { geo ->
                    val lat = geo?.lat ?: 0.0
                    val lng = geo?.lng ?: 0.0
                    if (lat == 0.0 && lng == 0.0) {
                        // This is reached when the response has no data or both coordinates are
                        // exactly 0.0. Otherwise the pick uses the resolved address, or the tapped
                        // label if the response has none.
                        showSuggestionMessage("Lokasi tidak ditemukan. Pilih saran lain.")
                        return@fold
                    }
                    setPick(
                        GeoPick(
                            geo?.address ?: displayText,
                            lat,
                            lng
                        )
                    )
                },
                onFailure = {
                    showSuggestionMessage("Gagal mengambil koordinat lokasi. Coba lagi.")
                }
            )
        }
    }

    /**
     * Cancelling the job and scope stops late callbacks from touching a detached view. Removing
     * the runnable stops runSearch from firing after the delay.
     */
    override fun onDetachedFromWindow() {
        dismissSuggestions()
        searchJob?.cancel()
        scope.cancel()
        debounceRunnable?.let { searchHandler.removeCallbacks(it) }
        super.onDetachedFromWindow()
    }
}
