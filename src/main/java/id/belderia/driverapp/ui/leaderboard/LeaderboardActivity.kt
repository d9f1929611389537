package id.belderia.driverapp.ui.leaderboard

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.LeaderboardEntry
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.ui.login.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Layar Peringkat. Tab pakai ViewPager2 (swipe) + TabLayout.
 */
class LeaderboardActivity : AppCompatActivity() {

    private lateinit var tabs: TabLayout
    private lateinit var pager: ViewPager2
    private lateinit var pagerAdapter: LeaderboardPagerAdapter
    private lateinit var tvMeRank: TextView
    private lateinit var tvMeValue: TextView

    // Urutan tab sekaligus urutan halaman pager.
    private val pagerTabs = listOf(TAB_ORDERS, TAB_DISTANCE)
    private val periodViews = mutableListOf<TextView>()

    private var tab = TAB_ORDERS
    private var period = "month"

    // me per tab — di-render dari data `me` milik masing-masing tab.
    private val meByTab = mutableMapOf<String, LeaderboardEntry?>()

    // Tab yang daftarnya sudah ke-load untuk period saat ini.
    private val loadedTabs = mutableSetOf<String>()

    // Tab yang sedang loading (hindari request ganda).
    private val loadingTabs = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)
        // Returns before any view lookup, so the lateinit fields stay unset on this path and
        // nothing else may run.
        if (!DriverSession.isLoggedIn(this)) {
            startActivity(LoginActivity.intent(this))
            finish()
            return
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        tabs = findViewById(R.id.tabs)
        pager = findViewById(R.id.pager)
        tvMeRank = findViewById(R.id.tv_me_rank)
        tvMeValue = findViewById(R.id.tv_me_value)

        pagerAdapter = LeaderboardPagerAdapter(pagerTabs) { load(it) }
        pager.adapter = pagerAdapter
        // Dua tab saja — semua halaman tetap hidup (tab switch instan).
        pager.offscreenPageLimit = pagerTabs.size
        tabs.addTab(tabs.newTab().setText("Orderan"))
        tabs.addTab(tabs.newTab().setText("Jarak"))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(t: TabLayout.Tab) =
                switchTab(pagerTabs.getOrElse(t.position) { TAB_ORDERS }, fromPager = false)
            override fun onTabUnselected(t: TabLayout.Tab) {}
            override fun onTabReselected(t: TabLayout.Tab) {}
        })
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) =
                switchTab(pagerTabs.getOrElse(position) { TAB_ORDERS }, fromPager = true)
        })

        val today = findViewById<TextView>(R.id.period_today)
        val week = findViewById<TextView>(R.id.period_week)
        val month = findViewById<TextView>(R.id.period_month)
        periodViews.clear()
        periodViews.addAll(listOf(today, week, month))
        listOf(today to "today", week to "week", month to "month").forEach { (v, p) ->
            v.setOnClickListener {
                if (period != p) {
                    period = p
                    stylePeriods()
                    // Periode berubah — semua tab ke-load sebelumnya basi.
                    loadedTabs.clear()
                    meByTab.clear()
                    load(tab)
                }
            }
        }
        stylePeriods()
        // The initial onPageSelected for position 0 leaves the tab unchanged, so this is the only
        // first load.
        load(TAB_ORDERS)
    }

    /** Ganti tab aktif (dari klik TabLayout maupun swipe ViewPager2).
     *  Halaman tetap di-load sekali saat pertama kali dipilih. */
    private fun switchTab(next: String, fromPager: Boolean) {
        // Both listeners call this, and each sync below fires the other listener; the position
        // checks stop that from looping, and the echoed call sees changed = false.
        val changed = next != tab
        tab = next
        val index = pagerTabs.indexOf(next)
        // Sinkronkan posisi halaman jika switch asalnya dari TabLayout.
        if (!fromPager && index >= 0 && pager.currentItem != index) {
            pager.setCurrentItem(index, true)
        }
        if (tabs.selectedTabPosition != index && index >= 0) {
            tabs.getTabAt(index)?.select()
        }
        renderMe()
        // Only loads a tab not yet loaded for the current period; switching back to a loaded tab
        // just re-renders its cached me.
        if (changed && next !in loadedTabs) load(next)
    }

    /** Tampilkan posisi & nilai saya untuk tab aktif, dari me milik tab. */
    private fun renderMe() {
        val me = meByTab[tab]
        tvMeRank.text = if (me != null) "#${me.rank}" else "#-"
        // A null me shows "#-" and the no-trips message.
        tvMeValue.text = me?.let { valueText(it, tab) } ?: "Belum ada perjalanan"
    }

    private fun stylePeriods() {
        val active = resources.getDrawable(R.drawable.bg_tab_active, theme)
        val inactive = resources.getDrawable(R.drawable.bg_tab_inactive, theme)
        val white = ContextCompat.getColor(this, android.R.color.white)
        val muted = ContextCompat.getColor(this, R.color.tab_text_unselected)
        for (v in periodViews) {
            // Matches on the visible label, so labelOf must return exactly the text these views
            // show; any unknown period maps to the month label.
            val sel = v.text.toString() == labelOf(period)
            v.background = if (sel) active else inactive
            v.setTextColor(if (sel) white else muted)
            v.setTypeface(null, if (sel) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
        }
    }

    private fun labelOf(p: String) = when (p) {
        "today" -> "Hari ini"
        "week" -> "Minggu ini"
        else -> "Bulan ini"
    }

    private fun load(target: String) {
        // Satu request aktif per tab.
        if (!loadingTabs.add(target)) return
        // Captured before launching so the response can be checked against the period the user has
        // chosen by the time it returns.
        val requestPeriod = period
        pagerAdapter.setLoading(target, true)
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.realDriverApiService.leaderboard(target, requestPeriod, LIMIT)
                } catch (e: Exception) {
                    null
                }
            }
            // Cleared before the period check so a discarded response still frees the tab for its
            // next load.
            loadingTabs.remove(target)
            // Hentikan indikator refresh halaman tab ini.
            pagerAdapter.stopRefreshing(target)
            // Datang terlambat (periode sudah pindah)? Buang, lalu muat tab aktif untuk periode
            // baru, yang tadi ditolak selama request ini berjalan.
            if (requestPeriod != period) { if (target == tab) load(target); return@launch }
            // A network failure or unsuccessful response ends up here as null, shows an empty list
            // and still counts the tab as loaded.
            val data = resp?.takeIf { it.isSuccessful }?.body()?.data
            pagerAdapter.show(target, data?.items ?: emptyList())
            loadedTabs.add(target)
            // me dipetakan PER TAB — dari field `me` milik tab ini.
            meByTab[target] = data?.me
            if (target == tab) renderMe()
        }
    }

    private fun valueText(entry: LeaderboardEntry, tab: String) =
        if (tab == TAB_DISTANCE) entry.distance_text ?: "-" else "${entry.orders} trip"

    companion object {
        private const val TAB_ORDERS = "orders"
        private const val TAB_DISTANCE = "distance"
        private const val LIMIT = 20
    }
}
