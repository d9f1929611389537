/*
 * Shows order rows in a RecyclerView. submit replaces the whole backing list and redraws every
 * row. Each OrderViewHolder looks up its child views once, and bind fills them from one item: it
 * picks the pill style from the kind, hides the parts that have no data, and sets a click listener
 * that passes the item to the callback given to the adapter.
 */
package id.belderia.driverapp.ui.nextorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.NextOrderItemDto

/** Adapter pesanan berikutnya. */
class NextOrderAdapter(
    private val onItemClick: (NextOrderItemDto) -> Unit,
) : RecyclerView.Adapter<NextOrderAdapter.OrderViewHolder>() {

    private val items: MutableList<NextOrderItemDto> = mutableListOf()

    /**
     * A null list is treated as empty, so it clears all rows. The adapter does no diffing and
     * rebinds every row on each call.
     */
    fun submit(list: List<NextOrderItemDto>?) {
        items.clear()
        items.addAll(list ?: emptyList())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_next_order, parent, false)
        return OrderViewHolder(v, onItemClick)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class OrderViewHolder(
        view: View,
        private val onItemClick: (NextOrderItemDto) -> Unit,
    ) : RecyclerView.ViewHolder(view) {

        private val tvKind: TextView = view.findViewById(R.id.tv_kind)
        private val tvDate: TextView = view.findViewById(R.id.tv_date)
        private val tvTitle: TextView = view.findViewById(R.id.tv_title)
        private val tvPassenger: TextView = view.findViewById(R.id.tv_passenger)
        private val routeBox: LinearLayout = view.findViewById(R.id.route_box)
        private val tvPickup: TextView = view.findViewById(R.id.tv_pickup)
        private val tvDropoff: TextView = view.findViewById(R.id.tv_dropoff)
        private val tvBadgeB: View = view.findViewById(R.id.tv_badge_b)
        private val tvOrderNo: TextView = view.findViewById(R.id.tv_order_no)
        private val tvAction: TextView = view.findViewById(R.id.tv_action)

        /**
         * Runs again each time a recycled row is bound, so every view is set on every path. That
         * keeps values from an earlier item from showing on this row.
         */
        fun bind(item: NextOrderItemDto) {
            val ctx = itemView.context
            val kind = item.kind ?: "route"
            // "rental" gets teal and "ride" gets neutral. Any other kind, including a missing one
            // (defaulted to "route"), gets blue.
            val (bgRes, colorRes) = when (kind) {
                "rental" -> R.drawable.bg_pill_kind_teal to R.color.teal_primary
                "ride" -> R.drawable.bg_pill_kind_neutral to R.color.text_secondary
                else -> R.drawable.bg_pill_kind_blue to R.color.blue_primary
            }
            tvKind.background = ContextCompat.getDrawable(ctx, bgRes)
            tvKind.setTextColor(ContextCompat.getColor(ctx, colorRes))
            // The label falls back to the raw kind, then to "Rute". For example, a null kind_label
            // with kind "ride" shows "ride".
            tvKind.text = item.kind_label ?: item.kind ?: "Rute"

            tvDate.text = item.date_time ?: ""
            tvTitle.text = item.title ?: "Pesanan"

            val passenger = item.passenger_name
            tvPassenger.text = passenger?.let { "Penumpang · $it" }
            // A blank name such as " " still gets its text set, but the row stays hidden.
            tvPassenger.visibility = if (passenger.isNullOrBlank()) View.GONE else View.VISIBLE

            val pickup = item.pickup_text.orEmpty()
            val dropoff = item.dropoff_text.orEmpty()
            // The route box is hidden when pickup is blank, even if a dropoff exists.
            routeBox.visibility = if (pickup.isBlank()) View.GONE else View.VISIBLE
            tvPickup.text = pickup
            // A blank dropoff shows the return-to-start text and hides the B badge.
            if (dropoff.isBlank()) {
                tvDropoff.text = "Kembali ke lokasi awal setelah pemakaian"
                tvBadgeB.visibility = View.GONE
            } else {
                tvDropoff.text = dropoff
                tvBadgeB.visibility = View.VISIBLE
            }

            tvOrderNo.text = item.order_no?.let { "No. $it" } ?: ""
            // Only an explicit false shows "Lihat". Null or true shows "Detail".
            tvAction.text = if (item.has_detail == false) "Lihat" else "Detail"

            itemView.setOnClickListener { onItemClick(item) }
        }
    }
}
