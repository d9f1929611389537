/*
 * Shows booking rows in a RecyclerView and hands button taps back to the caller. setItems fills
 * one shared list and redraws everything, and each view holder renders one BookingItem from that
 * list. A pending row shows an action row whose buttons pass its item to the onServe or onCancel
 * callbacks given to the constructor.
 */
package id.belderia.driverapp.ui.booking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import id.belderia.driverapp.R
import id.belderia.driverapp.data.network.BookingItem
import id.belderia.driverapp.ui.helper.TimeFormat

class BookingAdapter(
    private val onServe: (BookingItem) -> Unit,
    private val onCancel: (BookingItem) -> Unit
) : RecyclerView.Adapter<BookingAdapter.VH>() {

    private val items = mutableListOf<BookingItem>()

    /**
     * With append true the new items go after the current ones (20 rows plus 10 gives 30); with
     * false they replace them. notifyDataSetChanged redraws every row either way.
     */
    fun setItems(newItems: List<BookingItem>, append: Boolean) {
        if (!append) items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_booking, parent, false)
        return VH(v)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val tvPassenger = view.findViewById<TextView>(R.id.tv_passenger)
        private val tvStatus   = view.findViewById<TextView>(R.id.tv_status)
        private val tvSchedule = view.findViewById<TextView>(R.id.tv_schedule)
        private val tvPhone    = view.findViewById<TextView>(R.id.tv_phone)
        private val tvRoute    = view.findViewById<TextView>(R.id.tv_route)
        private val tvNotes    = view.findViewById<TextView>(R.id.tv_notes)
        private val actionRow  = view.findViewById<View>(R.id.action_row)
        private val btnServe   = view.findViewById<MaterialButton>(R.id.btn_serve_booking)
        private val btnCancel  = view.findViewById<MaterialButton>(R.id.btn_cancel_booking)

        fun bind(item: BookingItem) {
            val ctx = itemView.context

            // A null name falls back to a fixed label.
            tvPassenger.text = item.passenger_name ?: "Penumpang"
            tvSchedule.text =
                "${TimeFormat.isoToDayName(item.scheduled_at)}, ${TimeFormat.isoToReadable(item.scheduled_at)}" +
                " • ${TimeFormat.isoToTime(item.scheduled_at)}"

            // A null or blank phone number shows a placeholder instead of an empty field.
            tvPhone.text = item.phone?.takeIf { it.isNotBlank() } ?: "Nomor tidak diisi"
            tvRoute.text = "${item.pickup_text ?: "-"} → ${item.dropoff_text ?: "-"}"

            // Trimming first means notes made only of whitespace hide the view as well.
            val note = item.notes?.trim()
            tvNotes.visibility = if (note.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The text is set even when hidden, so a recycled view does not keep the previous
            // row's note.
            tvNotes.text = note

            // Status styling
            when (item.status) {
                "pending" -> {
                    tvStatus.text = "Belum dilayani"
                    tvStatus.background = ContextCompat.getDrawable(ctx, R.drawable.bg_pill_kind_blue)
                    tvStatus.setTextColor(ContextCompat.getColor(ctx, R.color.blue_primary))
                    // Each branch sets the visibility of actionRow itself because holders are
                    // reused, so only pending rows keep the buttons.
                    actionRow.visibility = View.VISIBLE
                }
                "served" -> {
                    tvStatus.text = "Sudah dilayani"
                    tvStatus.background = ContextCompat.getDrawable(ctx, R.drawable.bg_pill_kind_teal)
                    tvStatus.setTextColor(ContextCompat.getColor(ctx, R.color.teal_primary))
                    actionRow.visibility = View.GONE
                }
                else -> {
                    // Any status other than pending or served, including null, is shown as
                    // cancelled.
                    tvStatus.text = "Dibatalkan"
                    tvStatus.background = ContextCompat.getDrawable(ctx, R.drawable.bg_pill_kind_neutral)
                    tvStatus.setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
                    actionRow.visibility = View.GONE
                }
            }

            // Listeners are set again on every bind so they capture this row's item, not one from
            // an earlier position.
            btnServe.setOnClickListener { onServe(item) }
            btnCancel.setOnClickListener { onCancel(item) }
        }
    }
}
