/*
 * Shows a list of driver ratings in a RecyclerView. The caller feeds pages of DriverRatingItem
 * through setItems, and each VH looks up its row views once, then fills them from one item in
 * bind. The adapter holds the list it renders, so rows change only through setItems, which redraws
 * every row. Missing passenger or order data falls back to fixed text, a placeholder avatar and an
 * amount of zero.
 */
package id.belderia.driverapp.ui.rating

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.DriverRatingItem
import id.belderia.driverapp.ui.helper.TimeFormat
import java.text.NumberFormat
import java.util.Locale

class RatingAdapter : RecyclerView.Adapter<RatingAdapter.VH>() {
    private val items = mutableListOf<DriverRatingItem>()

    /**
     * With append false the list is replaced; with true the new page goes after the existing items
     * and duplicates are kept. Either way every row is rebound.
     */
    fun setItems(newItems: List<DriverRatingItem>, append: Boolean) {
        if (!append) items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_rating, parent, false)
        return VH(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val ivAvatar: ImageView = view.findViewById(R.id.iv_avatar)
        private val tvName: TextView = view.findViewById(R.id.tv_name)
        private val tvStars: TextView = view.findViewById(R.id.tv_stars)
        private val tvTime: TextView = view.findViewById(R.id.tv_time)
        private val tvNote: TextView = view.findViewById(R.id.tv_note)
        private val tvRoute: TextView = view.findViewById(R.id.tv_route)
        private val tvAmount: TextView = view.findViewById(R.id.tv_amount)

        fun bind(item: DriverRatingItem) {
            val passenger = item.passenger
            val displayName = passenger?.name ?: "Penumpang"
            tvName.text = displayName
            tvStars.text = stars(item.rating)
            tvTime.text = TimeFormat.isoToReadable(item.created_at)

            val note = item.note?.trim()
            // Trimming first means a note of only spaces counts as empty and hides the view.
            tvNote.visibility = if (note.isNullOrEmpty()) View.GONE else View.VISIBLE
            tvNote.text = note

            // Picks the fullest label available: both ends as "A → B", or the pickup alone when
            // the dropoff is blank. Otherwise it shows the order number, or "-" when the order or
            // its number is null, so a dropoff without a pickup is never shown.
            val routeText = when {
                !item.order?.pickup_text.isNullOrBlank() && !item.order?.dropoff_text.isNullOrBlank() ->
                    "${item.order?.pickup_text} → ${item.order?.dropoff_text}"
                !item.order?.pickup_text.isNullOrBlank() -> item.order?.pickup_text
                else -> item.order?.order_no ?: "-"
            }
            tvRoute.text = routeText

            // A missing order or amount shows as Rp0; for 25000 the Indonesian grouping gives
            // "Rp25.000".
            val amount = item.order?.amount ?: 0
            tvAmount.text = "Rp${formatRupiah(amount.toLong())}"

            val photoUrl = passenger?.photo_url
            if (!photoUrl.isNullOrBlank()) {
                Glide.with(ivAvatar)
                    .load(photoUrl)
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .error(R.drawable.ic_profile_placeholder)
                    .circleCrop()
                    .into(ivAvatar)
            } else {
                // Cancels any pending load and resets the image, so a recycled holder never keeps
                // or later receives the previous passenger's photo.
                Glide.with(ivAvatar).clear(ivAvatar)
                ivAvatar.setImageResource(R.drawable.ic_profile_placeholder)
            }
        }

        private fun stars(rating: Int): String {
            // Clamping keeps the string at five symbols: 3 gives ★★★☆☆, 7 gives five filled stars
            // and -1 gives five empty ones.
            val filled = rating.coerceIn(0, 5)
            return "★".repeat(filled) + "☆".repeat(5 - filled)
        }

        private fun formatRupiah(value: Long): String {
            return NumberFormat.getNumberInstance(Locale("id", "ID")).format(value)
        }
    }
}
