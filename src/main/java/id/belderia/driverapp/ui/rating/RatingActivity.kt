/*
 * Shows the driver's rating history, with the average and count in a header and a paged list
 * below, both fetched from the driver API. onCreate sends a user with no session to login, then
 * binds views and starts the first page load and the summary load. Swipe-refresh, scroll and
 * initial loads all go through loadPage, which shares the loading, hasMore and page state. Both
 * loaders run the request on the IO dispatcher inside lifecycleScope and turn any exception into
 * null.
 */
package id.belderia.driverapp.ui.rating

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.login.LoginActivity

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Halaman riwayat rating driver.
 * Bagian atas berisi rata-rata dan jumlah rating driver, diikuti daftar penilaian
 * dengan pagination.
 *
 * Tombol Back di kiri atas menutup halaman via `finish()`.
 */
class RatingActivity : AppCompatActivity() {

    companion object {
        /**
         * Page size sent with every ratings() request.
         */
        private const val PAGE_SIZE = 15
    }

    private lateinit var swipe: SwipeRefreshLayout
    private lateinit var recycler: RecyclerView
    private lateinit var emptyView: LinearLayout
    private lateinit var progressBottom: ProgressBar
    private lateinit var tvSummaryAvg: TextView
    private lateinit var tvSummaryCount: TextView
    private lateinit var adapter: RatingAdapter

    /**
     * Set while a page request is running, so scroll events cannot start a second one at the same
     * time.
     */
    private var loading = false
    private var hasMore = true
    /**
     * Last page loaded successfully, or 0 before any load has succeeded.
     */
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        // The redirect comes before any view is bound, and the return keeps the lateinit fields
        // from being used unset.
        if (!DriverSession.isLoggedIn(this)) {
            startActivity(LoginActivity.intent(this))
            finish()
            return
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        swipe = findViewById(R.id.swipe)
        recycler = findViewById(R.id.rv_ratings)
        emptyView = findViewById(R.id.empty_view)
        progressBottom = findViewById(R.id.progress_bottom)
        tvSummaryAvg = findViewById(R.id.tv_summary_avg)
        tvSummaryCount = findViewById(R.id.tv_summary_count)

        adapter = RatingAdapter()
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a load, and a dy of 0 from layout passes is
                // ignored too.
                if (dy <= 0) return
                val lm = rv.layoutManager as? LinearLayoutManager ?: return
                val lastVisible = lm.findLastVisibleItemPosition()
                // Muat halaman berikutnya saat mendekati akhir daftar
                if (lastVisible >= adapter.itemCount - 2) {
                    // For example, with 15 items loaded, a last visible position of 13 or more
                    // requests page 2.
                    loadPage(reset = false)
                }
            }
        })
        swipe.setOnRefreshListener { loadPage(reset = true) }

        loadPage(reset = true)
        loadSummary()
    }

    private fun loadPage(reset: Boolean) {
        if (loading) return
        if (!reset && !hasMore) return
        // An empty list means no first page has arrived yet, so a follow-up page is not requested.
        if (!reset && adapter.itemCount == 0) return

        loading = true
        if (!reset) progressBottom.visibility = View.VISIBLE
        // A refresh always restarts at page 1, and a follow-up asks for the page after the last
        // one loaded, for example 2 after 1.
        val targetPage = if (reset) 1 else page + 1

        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.realDriverApiService.ratings(targetPage, PAGE_SIZE)
                } catch (e: Exception) {
                    null
                }
            }

            // These run on the main thread after the request ends, whether it succeeded or failed.
            loading = false
            swipe.isRefreshing = false
            progressBottom.visibility = View.GONE

            val data = resp?.takeIf { it.isSuccessful }?.body()?.data
            // On failure, page and hasMore stay unchanged, so a later scroll retries the same
            // page.
            if (data == null) {
                if (adapter.itemCount == 0) showEmpty(true)
                return@launch
            }

            page = targetPage
            hasMore = data.has_more
            // The second argument is true only for follow-up pages and false for a refresh.
            adapter.setItems(data.items ?: emptyList(), !reset)
            showEmpty(adapter.itemCount == 0)
        }
    }

    private fun loadSummary() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.realDriverApiService.stats()
                } catch (e: Exception) {
                    null
                }
            }
            val data = resp?.body()?.data ?: return@launch
            // Locale.US forces a dot as the decimal separator, so 4.5 is shown as "4.50".
            tvSummaryAvg.text = String.format(Locale.US, "%.2f", data.rating_avg)
            tvSummaryCount.text = if (data.rating_count > 0) {
                "${data.rating_count} penilaian dari pelanggan"
            } else {
                "Belum ada penilaian"
            }
        }
    }

    private fun showEmpty(show: Boolean) {
        emptyView.visibility = if (show) View.VISIBLE else View.GONE
        // The list container is hidden while the empty view is shown, and it stays invisible
        // rather than gone.
        swipe.visibility = if (show) View.INVISIBLE else View.VISIBLE
    }
}
