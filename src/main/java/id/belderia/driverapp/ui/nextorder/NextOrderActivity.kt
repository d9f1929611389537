/*
 * Shows a driver's upcoming orders in three tabs (status, route, rental) that are kept in step
 * with a ViewPager2, and fetches each tab's list from the driver API. Tab clicks, page swipes and
 * pull-to-refresh from NextOrderPagerAdapter all lead to loadOrders, which runs the network call
 * on the IO dispatcher and hands the items or a loading state back to the adapter by tab key. The
 * activeTab, loadedTabs and loadingTabs fields are shared by these paths and are only changed on
 * the main thread.
 */
package id.belderia.driverapp.ui.nextorder

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.NextOrderItemDto
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.helper.UIHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NextOrderActivity : AppCompatActivity() {

    private lateinit var tvTabStatus: TextView
    private lateinit var tvTabRoute: TextView
    private lateinit var tvTabRental: TextView
    private lateinit var pager: ViewPager2
    private lateinit var pagerAdapter: NextOrderPagerAdapter
    private lateinit var bottomAction: View
    private lateinit var btnPrimary: MaterialButton

    /**
     * Must hold one of the keys in tabs, because renderTabStyle and the primary button branch on
     * these exact strings.
     */
    private var activeTab = "status"
    private val tabs: List<String> = listOf("status", "route", "rental")
    /**
     * Tabs that have had at least one successful load; selectTab reloads a tab it revisits only
     * while the tab is missing from this set.
     */
    private val loadedTabs = mutableSetOf<String>()
    /**
     * Tabs with a request in flight, used by loadOrders to drop duplicate requests for the same
     * tab.
     */
    private val loadingTabs = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_next_order)

        bindViews()
        // initial = true stops selectTab from loading, so the next line issues the single first
        // request.
        selectTab("status", initial = true)
        loadOrders("status")
    }

    /**
     * Right after onCreate this repeats the status request, but loadingTabs drops it while the
     * first is still running.
     */
    override fun onResume() {
        super.onResume()
        // Refresh data setiap kali halaman dibuka
        loadOrders(activeTab)
    }

    private fun bindViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvTabStatus = findViewById(R.id.tv_tab_status)
        tvTabRoute = findViewById(R.id.tv_tab_route)
        tvTabRental = findViewById(R.id.tv_tab_rental)
        tvTabStatus.setOnClickListener { selectTab("status") }
        tvTabRoute.setOnClickListener { selectTab("route") }
        tvTabRental.setOnClickListener { selectTab("rental") }

        pagerAdapter = NextOrderPagerAdapter(
            tabs = tabs,
            onItemClick = { openOrder(it) },
            onRefresh = { loadOrders(it) },
            emptyTextFor = { emptyTextOf(it) }
        )
        pager = findViewById(R.id.pager)
        pager.adapter = pagerAdapter
        // Keeping every page alive lets each tab keep its list and loading state when the user
        // switches away.
        pager.offscreenPageLimit = tabs.size
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // fromPager = true stops selectTab from calling setCurrentItem again; a position
                // outside tabs falls back to "status".
                selectTab(tabs.getOrElse(position) { "status" }, initial = false, fromPager = true)
            }
        })

        bottomAction = findViewById(R.id.bottom_action)
        btnPrimary = findViewById(R.id.btn_primary)
        // Tombol aksi hanya berfungsi pada tab Rute & Rental (aksi dinamis per mode)
        btnPrimary.setOnClickListener {
            // Only route and rental open CreateOrderActivity, and the button is hidden on the
            // status tab.
            when (activeTab) {
                "route" -> startActivity(
                    Intent(this, CreateOrderActivity::class.java).putExtra(CreateOrderActivity.EXTRA_MODE, CreateOrderActivity.MODE_ROUTE)
                )
                "rental" -> startActivity(
                    Intent(this, CreateOrderActivity::class.java).putExtra(CreateOrderActivity.EXTRA_MODE, CreateOrderActivity.MODE_RENTAL)
                )
            }
        }
    }

    private fun selectTab(tab: String, initial: Boolean = false, fromPager: Boolean = false) {
        // Example: clicking the route tab moves the pager, and onPageSelected then calls back here
        // with changed = false; if route has not loaded yet, loadOrders is called again but
        // returns at once because route is still in loadingTabs.
        val changed = activeTab != tab
        activeTab = tab
        val idx = tabs.indexOf(tab)
        if (!fromPager && idx >= 0 && pager.currentItem != idx) pager.setCurrentItem(idx, true)

        renderTabStyle()
        if (!initial && (changed || tab !in loadedTabs)) loadOrders(tab)
    }

    private fun renderTabStyle() {
        styleTab(tvTabStatus, activeTab == "status")
        styleTab(tvTabRoute, activeTab == "route")
        styleTab(tvTabRental, activeTab == "rental")

        val showAction = activeTab == "route" || activeTab == "rental"
        bottomAction.isVisible = showAction
        btnPrimary.text = when (activeTab) {
            "route" -> "Tambah Rute"
            "rental" -> "Sewa Rental"
            else -> ""
        }
        pagerAdapter.setEmptyText(activeTab, emptyTextOf(activeTab))
    }

    private fun styleTab(view: TextView, active: Boolean) {
        view.background = ContextCompat.getDrawable(
            this, if (active) R.drawable.bg_tab_active else R.drawable.bg_tab_inactive
        )
        view.setTextColor(
            ContextCompat.getColor(this, if (active) android.R.color.white else R.color.tab_text_unselected)
        )
        // The typeface is reset before weight is applied, so bold from an earlier active state
        // does not stay on an inactive tab.
        view.typeface = Typeface.DEFAULT
        view.textSize = 14f
        if (active) view.setTypeface(view.typeface, Typeface.BOLD)
        else view.setTypeface(view.typeface, Typeface.NORMAL)
    }

    fun emptyTextOf(tab: String): String = when (tab) {
        "route" -> "Belum ada rute tambahan.\nTekan 'Tambah Rute' untuk membuat rute."
        "rental" -> "Belum ada rental aktif.\nTekan 'Sewa Rental' untuk menyewa kendaraan."
        else -> "Belum ada pesanan berikutnya."
    }

    private fun loadOrders(target: String = activeTab) {
        // Set.add returns false when the tab is already loading, so a second request for the same
        // tab is skipped.
        if (!loadingTabs.add(target)) return
        pagerAdapter.setLoading(target, true)
        lifecycleScope.launch {
            // Both a non-2xx response and a thrown exception become a failed Result, so the code
            // after this point only has to handle the two outcomes; a missing body or item list
            // counts as an empty list.
            val result = withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitClient.driverApiService.getNextOrders(target)
                    if (response.isSuccessful) {
                        Result.success(response.body()?.data?.items ?: emptyList<NextOrderItemDto>())
                    } else {
                        Result.failure(RuntimeException("Gagal memuat (${response.code()})"))
                    }
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }

            // This runs back on the main thread after withContext, so the set is released and the
            // spinner stopped whatever the outcome.
            loadingTabs.remove(target)
            pagerAdapter.stopRefreshing(target)
            result
                .onSuccess {
                    loadedTabs.add(target)
                    pagerAdapter.show(target, it)
                }
                .onFailure { err ->
                    UIHelper.toast(this@NextOrderActivity, err.message ?: "Gagal memuat pesanan")
                    // The snackbar action retries the same tab through loadOrders.
                    UIHelper.snackbarError(
                        findViewById(android.R.id.content),
                        "Tidak dapat terhubung ke server."
                    ) { loadOrders(target) }
                }
        }
    }

    fun openOrder(item: NextOrderItemDto) {
        // An item without an id is ignored instead of opening the payment screen.
        val orderId = item.id ?: return
        startActivity(Intent(this, OrderPaymentActivity::class.java).putExtra(OrderPaymentActivity.EXTRA_ORDER_ID, orderId))
    }
}
