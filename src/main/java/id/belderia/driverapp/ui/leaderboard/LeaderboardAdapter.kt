/*
 * Shows leaderboard rows in a list, one entry per row. setItems replaces the whole list together
 * with the active tab, and every bind reads that one tab to pick the right-hand value. Each row
 * shows the entry's rank, name, vehicle, rating and trip count, and the current user's row is
 * bolded and coloured differently.
 */
package id.belderia.driverapp.ui.leaderboard

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.LeaderboardEntry
import java.util.Locale

class LeaderboardAdapter : RecyclerView.Adapter<LeaderboardAdapter.VH>() {
    private val items = mutableListOf<LeaderboardEntry>()
    /**
     * Any value other than "distance" makes rows show the trip count, so this default gives trip
     * counts until setItems passes a tab.
     */
    private var tab: String = "orders"

    /**
     * The list is replaced, not appended to. No diff is computed, so notifyDataSetChanged redraws
     * every row with the new tab.
     */
    fun setItems(newItems: List<LeaderboardEntry>, tab: String) {
        this.tab = tab
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_leaderboard, parent, false)
        return VH(v)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position], tab)
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val tvRank: TextView = view.findViewById(R.id.tv_rank)
        private val ivAvatar: ImageView = view.findViewById(R.id.iv_avatar)
        private val tvName: TextView = view.findViewById(R.id.tv_name)
        private val tvSub: TextView = view.findViewById(R.id.tv_sub)
        private val tvValue: TextView = view.findViewById(R.id.tv_value)

        fun bind(item: LeaderboardEntry, tab: String) {
            tvRank.text = item.rank.toString()
            tvName.text = if (item.is_me) item.name + " (Anda)" else item.name
            // Every vehicle_type other than "motor", including null, is labelled "Mobil".
            val vehicleLabel = if (item.vehicle_type == "motor") "Motor" else "Mobil"
            // Locale.US keeps the decimal separator a dot. For example, rating 4.876 with 12
            // orders on a motor gives "Motor • ★ 4.88 • 12 trip".
            tvSub.text = String.format(Locale.US, "%s \u2022 \u2605 %.2f \u2022 %d trip", vehicleLabel, item.rating, item.orders)
            // On the distance tab a null distance_text shows "-"; on any other tab the order count
            // is repeated here.
            tvValue.text = if (tab == "distance") item.distance_text ?: "-" else "${item.orders} trip"

            // Typeface and colour are set in both branches because holders are recycled, so a row
            // must undo styling left by a previous entry.
            tvName.setTypeface(null, if (item.is_me) Typeface.BOLD else Typeface.NORMAL)
            tvValue.setTextColor(ContextCompat.getColor(
                itemView.context,
                if (item.is_me) R.color.blue_primary else R.color.text_primary
            ))

            // A null or blank URL skips Glide and sets the placeholder directly. For a real URL,
            // the same placeholder appears while loading and if the load fails.
            if (!item.photo_url.isNullOrBlank()) {
                Glide.with(ivAvatar)
                    .load(item.photo_url)
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .error(R.drawable.ic_profile_placeholder)
                    .circleCrop()
                    .into(ivAvatar)
            } else {
                ivAvatar.setImageResource(R.drawable.ic_profile_placeholder)
            }
        }
    }
}
