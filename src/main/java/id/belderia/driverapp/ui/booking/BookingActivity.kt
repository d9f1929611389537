/*
 * Shows the signed-in driver's bookings in a paged list, with a tab for pending only or all
 * statuses, and lets the driver start or cancel a booking. onCreate sends the user to login when
 * there is no session, wires the views and asks for the first page. Every reload goes through
 * loadPage, which is called from the scroll listener, swipe refresh, tab changes, the
 * create-booking result and the start and cancel outcomes. The fields page, hasMore, loading and
 * statusFilter carry paging state between those calls, and loading lets only one request run at a
 * time.
 */
package id.belderia.driverapp.ui.booking

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.BookingItem
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.helper.UIHelper
import id.belderia.driverapp.ui.live.DriverLiveActivity
import id.belderia.driverapp.ui.login.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Daftar booking: paging, filter tab (pending/semua), aksi Mulai/Batal. */
class BookingActivity : AppCompatActivity() {

    /**
     * Sent as the page size with every booking request.
     */
    companion object { private const val PAGE_SIZE = 15 }

    private lateinit var swipe: SwipeRefreshLayout
    private lateinit var recycler: RecyclerView
    private lateinit var emptyView: LinearLayout
    private lateinit var tvEmptyText: TextView
    private lateinit var progressBottom: ProgressBar
    private lateinit var filterPending: TextView
    private lateinit var filterAll: TextView
    private lateinit var adapter: BookingAdapter

    /**
     * Last page that loaded successfully, 0 before any success; a reset always asks for page 1
     * whatever this holds.
     */
    private var page = 0
    /**
     * Copied from the server's has_more flag; it only blocks appending loads, never resets.
     */
    private var hasMore = true
    /**
     * Set before a request is launched and cleared when it returns, both on the main thread, so
     * overlapping calls to loadPage are dropped.
     */
    private var loading = false
    /**
     * "pending" is sent as the status filter; null asks for every status.
     */
    private var statusFilter: String? = "pending"

    // ── Result launcher untuk CreateBooking: reload saat booking berhasil dibuat ──
    private val createLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            // Reloads from page 1 so the new booking shows, but loadPage skips it if another load
            // is still running.
            loadPage(reset = true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking)

        // The session check comes before any view lookup or request, and the return stops the rest
        // of setup once login has been started.
        if (!DriverSession.isLoggedIn(this)) {
            startActivity(LoginActivity.intent(this)); finish(); return
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        swipe = findViewById(R.id.swipe)
        recycler = findViewById(R.id.rv_bookings)
        emptyView = findViewById(R.id.empty_view)
        tvEmptyText = findViewById(R.id.tv_empty_text)
        progressBottom = findViewById(R.id.progress_bottom)
        filterPending = findViewById(R.id.filter_pending)
        filterAll = findViewById(R.id.filter_all)

        // FAB: Buat booking baru
        findViewById<com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton>(R.id.fab_create_booking)
            .setOnClickListener {
                createLauncher.launch(android.content.Intent(this, CreateBookingActivity::class.java))
            }

        adapter = BookingAdapter(
            onServe = { serveBooking(it) },
            onCancel = { confirmCancel(it) },
        )
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // Paging: muat halaman berikut saat mendekati akhir list
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Ignores upward scrolls and callbacks with no downward movement.
                if (dy <= 0) return
                val last = (rv.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
                // Fires when the last visible row is within two of the end, e.g. with 15 items
                // once position 13 shows; the guards in loadPage drop the repeated calls as
                // scrolling continues.
                if (last >= adapter.itemCount - 2) loadPage(reset = false)
            }
        })

        filterPending.setOnClickListener { setFilter("pending") }
        filterAll.setOnClickListener { setFilter(null) }
        styleFilters()
        swipe.setOnRefreshListener { loadPage(reset = true) }

        loadPage(reset = true)
    }

    private fun setFilter(status: String?) {
        // Tapping the tab that is already active causes no reload.
        if (statusFilter == status) return
        statusFilter = status
        styleFilters()
        loadPage(reset = true)
    }

    private fun styleFilters() {
        val active = resources.getDrawable(R.drawable.bg_tab_active, theme)
        val inactive = resources.getDrawable(R.drawable.bg_tab_inactive, theme)
        val white = ContextCompat.getColor(this, android.R.color.white)
        val gray = ContextCompat.getColor(this, R.color.tab_text_unselected)
        // Only "pending" styles the pending tab as active; null or any other value marks the all
        // tab active.
        val p = statusFilter == "pending"
        filterPending.background = if (p) active else inactive
        filterPending.setTextColor(if (p) white else gray)
        filterPending.setTypeface(null, if (p) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
        filterAll.background = if (p) inactive else active
        filterAll.setTextColor(if (p) gray else white)
        filterAll.setTypeface(null, if (p) android.graphics.Typeface.NORMAL else android.graphics.Typeface.BOLD)
    }

    private fun loadPage(reset: Boolean) {
        if (loading) return
        if (!reset && !hasMore) return
        // An append is refused while the list is empty, so the first page comes only from a reset.
        if (!reset && adapter.itemCount == 0) return
        loading = true
        if (!reset) progressBottom.visibility = View.VISIBLE
        // After pages 1 and 2 have loaded, page is 2, so a scroll load asks for 3 while a refresh
        // asks for 1.
        val nextPage = if (reset) 1 else page + 1
        // Kept for the check after the response, which compares it with the tab selected by then.
        val filter = statusFilter

        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                try { RetrofitClient.realDriverApiService.bookings(nextPage, PAGE_SIZE, filter) }
                catch (e: Exception) { null }
            }
            // The loading flag is cleared before the filter check so that the reload started there
            // is not blocked by its own guard.
            loading = false
            swipe.isRefreshing = false
            progressBottom.visibility = View.GONE

            // The filter was captured at launch. If the tab changed meanwhile, this response
            // belongs to the old filter and is dropped rather than mixed into the new list, and the
            // new tab's load, skipped while this one ran, starts now.
            if (filter != statusFilter) { loadPage(reset = true); return@launch } // filter berubah, abaikan
            // A thrown exception, a non-2xx response, an empty body or a missing data object all
            // become null here.
            val data = response?.takeIf { it.isSuccessful }?.body()?.data
            if (data == null) {
                // On failure the shown list, page and hasMore stay as they were, so the next
                // scroll retries the same page; the empty view appears only if nothing is listed.
                if (adapter.itemCount == 0) showEmpty(true)
                return@launch
            }
            page = nextPage
            hasMore = data.has_more
            // A null item list counts as an empty page; a reset replaces the rows, otherwise they
            // are appended.
            adapter.setItems(data.items ?: emptyList(), append = !reset)
            showEmpty(adapter.itemCount == 0)
        }
    }

    private fun showEmpty(show: Boolean) {
        emptyView.visibility = if (show) View.VISIBLE else View.GONE
        swipe.visibility = if (show) View.INVISIBLE else View.VISIBLE
        // The empty text follows the tab selected when it is shown.
        tvEmptyText.text = if (statusFilter == "pending") "Belum ada booking yang menunggu dilayani"
        else "Belum ada booking"
    }

    private fun serveBooking(item: BookingItem) {
        UIHelper.showConfirm(
            this, "Mulai booking?",
            "Perjalanan untuk ${item.passenger_name ?: "penumpang"} akan dimulai sekarang.",
            positiveText = "Mulai", negativeText = "Batal",
            onPositive = {
            lifecycleScope.launch {
                // The loading dialog covers only the network call and is hidden before either
                // outcome is handled.
                UIHelper.showLoading(this@BookingActivity, "Memulai perjalanan…")
                val response = withContext(Dispatchers.IO) {
                    try { RetrofitClient.realDriverApiService.serveBooking(item.id) }
                    catch (e: Exception) { null }
                }
                UIHelper.hideLoading()
                // The booking counts as started only when data.started is exactly true; a failed
                // call or any missing field counts as failure.
                val started = response?.takeIf { it.isSuccessful }?.body()?.data?.started == true
                if (started) {
                    // CLEAR_TOP with SINGLE_TOP reuses a live screen already in the task instead
                    // of stacking a new one, and finish then drops this list from the back stack.
                    startActivity(
                        android.content.Intent(this@BookingActivity, DriverLiveActivity::class.java)
                            .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    )
                    finish()
                } else {
                    UIHelper.toast(this@BookingActivity, "Gagal memulai booking. Coba lagi.")
                    // Reloads from page 1 so the list shows the booking's current state after the
                    // failed start.
                    loadPage(reset = true)
                }
            }
        })
    }

    private fun confirmCancel(item: BookingItem) {
        UIHelper.showConfirm(
            this, "Batalkan booking?",
            "Booking ${item.passenger_name ?: ""} akan dibatalkan.",
            positiveText = "Batalkan", negativeText = "Tutup",
            onPositive = {
            lifecycleScope.launch {
                val response = withContext(Dispatchers.IO) {
                    try { RetrofitClient.realDriverApiService.cancelBooking(item.id) }
                    catch (e: Exception) { null }
                }
                // Success is judged by the HTTP status alone; the body is not read.
                if (response?.isSuccessful == true) {
                    UIHelper.toast(this@BookingActivity, "Booking dibatalkan.")
                    loadPage(reset = true)
                } else {
                    // The list is left as it is when the cancel fails.
                    UIHelper.toast(this@BookingActivity, "Gagal membatalkan booking.")
                }
            }
        })
    }
}
