/*
 * Builds one page per tab, each with its own list, swipe refresh, progress bar and empty view.
 * Pages register themselves by tab name when created, so show, setLoading and stopRefreshing do
 * nothing for a tab whose page does not exist yet. A swipe calls onRefresh with that page's tab,
 * and the caller ends the spinner through show or stopRefreshing.
 */
package id.belderia.driverapp.ui.leaderboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.LeaderboardEntry

/**
 * Pager: each page has its own RecyclerView + loading/empty state. Calling show(tab, items) updates the corresponding page.
 */
class LeaderboardPagerAdapter(
    private val tabs: List<String>,
    private val onRefresh: (String) -> Unit
) : RecyclerView.Adapter<LeaderboardPagerAdapter.PageVH>() {

    inner class PageVH(view: View, val tab: String) : RecyclerView.ViewHolder(view) {
        val swipe: SwipeRefreshLayout = view.findViewById(R.id.swipe)
        val progress: ProgressBar = view.findViewById(R.id.progress)
        val emptyView: View = view.findViewById(R.id.empty_view)
        val tvEmpty: TextView = view.findViewById(R.id.tv_empty)
        /**
         * Each page owns a separate list adapter, so items passed to one tab never appear on
         * another.
         */
        val listAdapter = LeaderboardAdapter()

        init {
            val rv: RecyclerView = view.findViewById(R.id.rv)
            rv.layoutManager = LinearLayoutManager(view.context)
            rv.adapter = listAdapter
            swipe.setOnRefreshListener { onRefresh(tab) }
            tvEmpty.text = "Belum ada data peringkat pada periode ini"
        }
    }

    /**
     * Filled in onCreateViewHolder. If the same tab gets a new holder, the later one replaces the
     * earlier entry.
     */
    private val holders = mutableMapOf<String, PageVH>()

    /**
     * Clears both the swipe spinner and the centre progress bar before showing the data. The empty
     * message shows only for an empty list.
     */
    fun show(tab: String, items: List<LeaderboardEntry>) {
        val vh = holders[tab] ?: return
        vh.swipe.isRefreshing = false
        vh.progress.visibility = View.GONE
        vh.listAdapter.setItems(items, tab)
        vh.emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    fun setLoading(tab: String, loading: Boolean) {
        val vh = holders[tab] ?: return
        if (loading) {
            // While a swipe refresh is running, the centre progress bar stays hidden so two
            // spinners never show at once.
            if (!vh.swipe.isRefreshing) vh.progress.visibility = View.VISIBLE
        } else {
            vh.progress.visibility = View.GONE
        }
    }

    fun stopRefreshing(tab: String) {
        holders[tab]?.swipe?.isRefreshing = false
    }

    override fun getItemCount(): Int = tabs.size

    // Each page gets its own view type so every tab keeps its own holder.
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_pager_list, parent, false)
        // The view type equals the position, so for example position 1 builds the page for
        // tabs[1].
        val tab = tabs[viewType]
        val vh = PageVH(v, tab)
        holders[vh.tab] = vh
        return vh
    }

    /**
     * Left empty on purpose, because all page content arrives later through show.
     */
    override fun onBindViewHolder(holder: PageVH, position: Int) { }
}
