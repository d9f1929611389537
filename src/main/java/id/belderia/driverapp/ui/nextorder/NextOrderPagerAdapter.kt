/*
 * Drives a pager with one page per tab name. Each page has its own list adapter, swipe refresh,
 * progress bar and empty view. Pages are registered in holders by tab when they are created. Data
 * arrives through show, setLoading and the other tab-keyed calls rather than through
 * onBindViewHolder. Calls for a tab whose page has not been created yet do nothing.
 */
package id.belderia.driverapp.ui.nextorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.NextOrderItemDto

/** 1 halaman per tab: swipe refresh + state kosong/loading + adapter sendiri. */
class NextOrderPagerAdapter(
    private val tabs: List<String>,
    private val onItemClick: (NextOrderItemDto) -> Unit,
    private val onRefresh: (String) -> Unit,
    private val emptyTextFor: (String) -> String,
) : RecyclerView.Adapter<NextOrderPagerAdapter.PageVH>() {

    /**
     * Declared inner so it can reach the outer adapter's callbacks.
     */
    inner class PageVH(view: View, val tab: String) : RecyclerView.ViewHolder(view) {
        val swipe: SwipeRefreshLayout = view.findViewById(R.id.swipe)
        val progress: ProgressBar = view.findViewById(R.id.progress)
        val emptyView: View = view.findViewById(R.id.empty_view)
        val tvEmpty: TextView = view.findViewById(R.id.tv_empty)
        val listAdapter = NextOrderAdapter(onItemClick)

        init {
            val rv = view.findViewById<RecyclerView>(R.id.rv)
            rv.layoutManager = LinearLayoutManager(view.context)
            rv.adapter = listAdapter
            swipe.setOnRefreshListener { onRefresh(tab) }
            tvEmpty.text = emptyTextFor(tab)
        }
    }

    /**
     * A later holder created for the same tab replaces the earlier entry.
     */
    private val holders = linkedMapOf<String, PageVH>()

    override fun getItemCount(): Int = tabs.size

    /**
     * Each position gets its own view type, so every page is created with its own tab. A page is
     * never reused for a different tab.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_pager_list, parent, false)
        val tab = tabs[viewType]
        return PageVH(v, tab).also { holders[it.tab] = it }
    }

    override fun onBindViewHolder(holder: PageVH, position: Int) { /* data di-push lewat show() */ }

    fun show(tab: String, items: List<NextOrderItemDto>) {
        // If no page exists yet, the items are dropped, so the caller must call show again after
        // the page is created.
        val h = holders[tab] ?: return
        h.swipe.isRefreshing = false
        h.progress.visibility = View.GONE
        h.listAdapter.submit(items)
        h.emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    fun setLoading(tab: String, loading: Boolean) {
        val h = holders[tab] ?: return
        // Hiding the progress bar leaves the swipe indicator unchanged.
        if (!loading) { h.progress.visibility = View.GONE; return }
        // ProgressBar tidak ditampilkan selama swipe sedang refresh.
        if (!h.swipe.isRefreshing) h.progress.visibility = View.VISIBLE
    }

    fun setEmptyText(tab: String, text: String) { holders[tab]?.tvEmpty?.text = text }

    fun stopRefreshing(tab: String) { holders[tab]?.swipe?.isRefreshing = false }
}
