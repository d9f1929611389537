/*
 * Shows the signed-in driver's trip history as a paged list that fills in as the driver scrolls.
 * Every resume and every swipe-to-refresh reloads from the first page, and scrolling near the
 * bottom appends the next page. Each load goes through fetch, which requests one page from the
 * history API on the IO dispatcher. It then returns to the main thread to update the adapter, the
 * loading indicators and the empty view. The page, hasMore and loading fields are shared by all
 * three triggers, so only one request runs at a time.
 */
package id.belderia.driverapp.ui.history

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.HistoryData
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.helper.UIHelper
import id.belderia.driverapp.ui.login.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TripHistoryActivity : AppCompatActivity() {

    private lateinit var swipe: SwipeRefreshLayout
    private lateinit var recycler: RecyclerView
    private lateinit var emptyView: LinearLayout
    private lateinit var progress: ProgressBar

    private lateinit var adapter: TripHistoryAdapter

    /**
     * page is the number of pages already loaded, hasMore follows the server's has_more flag, and
     * loading blocks a second request while one is in flight.
     */
    private var page = 0
    private var hasMore = true
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_history)

        // Leaves before any view or listener is wired when there is no session.
        if (!DriverSession.isLoggedIn(this)) {
            startActivity(LoginActivity.intent(this))
            finish()
            return
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        swipe = findViewById(R.id.swipe)
        recycler = findViewById(R.id.rv_history)
        emptyView = findViewById(R.id.empty_view)
        progress = findViewById(R.id.progress)

        adapter = TripHistoryAdapter()
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Skips upward or idle scrolls, scrolls during a request, and scrolls once the
                // server reports no more pages.
                if (dy <= 0 || loading || !hasMore) return
                val lm = rv.layoutManager as? LinearLayoutManager ?: return
                // Load the next page when the last two items come into view
                if (lm.findLastVisibleItemPosition() >= adapter.itemCount - 2) {
                    fetch(reset = false)
                }
            }
        })
        swipe.setOnRefreshListener { fetch(reset = true) }
    }

    override fun onResume() {
        super.onResume()
        fetch(reset = true)
    }

    private fun fetch(reset: Boolean) {
        // A refresh goes ahead even when hasMore is false, but it is dropped if a request is
        // already running.
        if (loading || (!reset && !hasMore)) return
        loading = true
        // page counts pages already loaded and the API is 1-based, so page 0 or a reset requests
        // page 1 of 15 items; page moves only once that page has loaded.
        val firstPage = reset || page == 0
        val next = if (reset) 1 else page + 1
        // The full-screen spinner appears only while the list is still empty; an append shows the
        // footer, and a refresh relies on the swipe indicator.
        if (firstPage && adapter.itemCount() == 0) progress.visibility = View.VISIBLE
        else if (!reset) adapter.showLoadingFooter(true)

        lifecycleScope.launch {
            val data: HistoryData? = withContext(Dispatchers.IO) {
                try {
                    val res = RetrofitClient.realDriverApiService.history(next, PAGE_SIZE)
                    // A failed status, a missing body and a thrown exception all collapse to null
                    // and are handled as one failure.
                    if (res.isSuccessful) res.body()?.data else null
                } catch (e: Exception) { null }
            }
            // The indicators are cleared before the result is checked, so they reset on both
            // success and failure.
            loading = false
            progress.visibility = View.GONE
            swipe.isRefreshing = false
            adapter.showLoadingFooter(false)

            if (data == null) {
                // A failed load is reported only when nothing is on screen; a failed append keeps
                // page unchanged, so the next scroll retries the same page.
                if (firstPage && adapter.itemCount() == 0) {
                    emptyView.visibility = View.VISIBLE
                    UIHelper.toast(this@TripHistoryActivity, "Gagal memuat riwayat. Coba tarik untuk menyegarkan.")
                }
                return@launch
            }
            // A reset replaces the list and an append adds to it; null items count as an empty
            // page.
            adapter.setItems(data.items ?: emptyList(), append = !reset)
            // For example, once page 2 loads, page becomes 2 and the next scroll requests page 3.
            page = next
            hasMore = data.has_more
            emptyView.visibility = if (adapter.itemCount() == 0) View.VISIBLE else View.GONE
        }
    }

    companion object { private const val PAGE_SIZE = 15 }
}
