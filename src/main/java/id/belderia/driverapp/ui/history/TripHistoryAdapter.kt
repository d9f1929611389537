/*
 * Shows one list of trip history cards, each built from a HistoryItem's order and passenger data,
 * with an optional spinner row at the end for infinite scroll. The caller loads a page, then calls
 * setItems with append false for the first page or true for later pages. While a page is loading,
 * it toggles showLoadingFooter. The footer is never stored in items; it is only counted by
 * getItemCount and detected by getItemViewType.
 */
package id.belderia.driverapp.ui.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.HistoryItem
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Satu list riwayat (next order + aplikasi). Mendukung paging infinite-scroll:
 * [setItems] append halaman berikutnya, [showLoadingFooter] untuk baris spinner.
 *
 * Harga pakai order.amount_text, fallback order.amount (int); pickup/dropoff
 * pakai pickup_text/dropoff_text (string sudah jadi).
 */
class TripHistoryAdapter(
    private val onClick: (HistoryItem) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View type ids returned by getItemViewType and checked in onCreateViewHolder to choose the
    // layout.
    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LOADING = 1
    }

    private val items = mutableListOf<HistoryItem>()
    // Whether the extra spinner row is currently counted as the last adapter position.
    private var loadingMore = false

    /** append=false → ganti isi (refresh halaman 1); true → tambah (halaman berikut). */
    fun setItems(list: List<HistoryItem>, append: Boolean) {
        // Refresh replaces all rows; the footer flag is left as it was.
        if (!append) items.clear()
        items.addAll(list)
        // A full reset is needed because append and replace are handled by the same call, so no
        // single range can be reported.
        notifyDataSetChanged()
    }

    fun showLoadingFooter(show: Boolean) {
        // Repeated calls with the same value are ignored, so insert and remove notifications
        // always stay paired.
        if (loadingMore == show) return
        loadingMore = show
        // The footer sits at index items.size. With 20 items it is inserted or removed at position
        // 20.
        if (show) notifyItemInserted(items.size) else notifyItemRemoved(items.size)
    }

    // Counts only data rows, without the footer, so callers can work out paging offsets.
    fun itemCount(): Int = items.size

    override fun getItemCount(): Int = items.size + if (loadingMore) 1 else 0

    // Any position past the last data row can only be the footer.
    override fun getItemViewType(position: Int): Int =
        if (position >= items.size) TYPE_LOADING else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_LOADING)
            LoadingVH(inf.inflate(R.layout.item_history_loading, parent, false))
        else
            ItemVH(inf.inflate(R.layout.item_trip_history, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows have nothing to bind.
        if (holder !is ItemVH) return
        val item = items[position]
        holder.bind(item)
        // The listener is set again on every bind, so a recycled view reports the item at its
        // current position.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    // -------- helper pill --------
    private fun statusLabel(status: String) = when (status) {
        "SEARCHING" -> "Mencari driver"
        "ACCEPTED" -> "Menuju jemput"
        "DRIVER_ARRIVED" -> "Di titik jemput"
        "ONGOING" -> "Berlangsung"
        "COMPLETED" -> "Selesai"
        "CANCELED" -> "Dibatalkan"
        else -> status.ifBlank { "-" }
    }

    private fun statusPillBg(status: String) = when (status) {
        "COMPLETED" -> R.drawable.bg_pill_kind_teal
        "CANCELED" -> R.drawable.bg_pill_kind_neutral
        else -> R.drawable.bg_pill_kind_blue
    }

    private fun statusTextColor(ctx: Context, status: String) = ContextCompat.getColor(
        ctx,
        when (status) {
            "COMPLETED" -> R.color.teal_primary
            "CANCELED" -> R.color.red_primary
            else -> R.color.blue_primary
        }
    )

    private fun formatTime(iso: String?): String {
        // Values shorter than 19 characters are shown as they are, and null becomes an empty
        // string.
        if (iso.isNullOrBlank() || iso.length < 19) return iso ?: ""
        return try {
            val inFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            // Only the first 19 characters are parsed, so fractional seconds and any zone suffix
            // are dropped and the time is read in the device's zone.
            val parsed = inFmt.parse(iso.substring(0, 19))
            val outFmt = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale("id", "ID"))
            parsed?.let { outFmt.format(it) } ?: iso
        } catch (e: Exception) {
            // Unparseable text falls back to the raw input instead of failing the bind.
            iso
        }
    }

    /** Kartu riwayat. */
    private inner class ItemVH(view: View) : RecyclerView.ViewHolder(view) {
        private val ivAvatar: ImageView = view.findViewById(R.id.iv_avatar)
        private val tvSource: TextView = view.findViewById(R.id.tv_source_label)
        private val tvTime: TextView = view.findViewById(R.id.tv_time)
        private val tvPassenger: TextView = view.findViewById(R.id.tv_passenger)
        private val tvRoute: TextView = view.findViewById(R.id.tv_route)
        private val tvAmount: TextView = view.findViewById(R.id.tv_amount)
        private val tvStatus: TextView = view.findViewById(R.id.tv_status)

        fun bind(item: HistoryItem) {
            val ctx = itemView.context
            val order = item.order
            // Only the exact source "next_order" counts as next order. Any other value, including
            // null, is styled as an app order.
            val isNext = item.source == "next_order"

            // Source label: tosca untuk next order, biru untuk aplikasi
            tvSource.text = item.source_label ?: if (isNext) "Pesanan Next Order" else "Pesanan Aplikasi"
            tvSource.setTextColor(
                ContextCompat.getColor(ctx, if (isNext) R.color.teal_primary else R.color.blue_primary)
            )

            tvTime.text = formatTime(order?.created_at)
            tvPassenger.text = item.passenger?.name ?: "Penumpang"

            val route = buildString {
                append(order?.pickup_text ?: "")
                // The arrow and drop-off are added only when a drop-off exists; with no pickup or
                // drop-off the route shows "-".
                if (!order?.dropoff_text.isNullOrBlank()) append("  →  ${order?.dropoff_text}")
            }
            tvRoute.text = route.ifBlank { "-" }

            // Without amount_text, the raw integer is shown unformatted, e.g. 25000 becomes
            // "Rp25000", and both missing gives "Rp0".
            tvAmount.text = order?.amount_text ?: ("Rp" + (order?.amount ?: 0))

            // A missing status becomes an empty string, which shows as "-" with the blue pill and
            // text.
            val st = order?.status ?: ""
            tvStatus.text = statusLabel(st)
            tvStatus.setBackgroundResource(statusPillBg(st))
            tvStatus.setTextColor(statusTextColor(ctx, st))

            val photo = item.passenger?.photo_url
            if (!photo.isNullOrBlank()) {
                Glide.with(ctx)
                    .load(photo)
                    .circleCrop()
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .into(ivAvatar)
            } else {
                // Clearing cancels any pending load, so a recycled card cannot later show another
                // passenger's photo.
                Glide.with(ctx).clear(ivAvatar)
                ivAvatar.setImageResource(R.drawable.ic_profile_placeholder)
            }
        }
    }

    // Holds only the spinner layout; onBindViewHolder skips it.
    private class LoadingVH(view: View) : RecyclerView.ViewHolder(view)
}
