package id.belderia.driverapp.ui.chat

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import id.belderia.driverapp.data.network.ChatMessageDto
import id.belderia.driverapp.databinding.ItemChatDayBinding
import id.belderia.driverapp.databinding.ItemChatMessageInBinding
import id.belderia.driverapp.databinding.ItemChatMessageOutBinding

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Daftar obrolan: header hari, pesan masuk (kiri) dan pesan kita (kanan). [setMessages] menerima
 * pesan yang sudah urut waktu dan menyisipkan header setiap kali hari (waktu lokal) berganti.
 */
internal class ChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private sealed class Row {
        class Day(val label: String) : Row()
        class Message(val message: ChatMessageDto, val timeMs: Long?) : Row()
    }

    private val rows = mutableListOf<Row>()
    private val locale = Locale("id", "ID")

    fun setMessages(messages: List<ChatMessageDto>) {
        rows.clear()
        var lastDay: String? = null
        for (m in messages) {
            val ms = timeMs(m)
            val day = ms?.let { dayLabel(it) } ?: lastDay ?: "-"
            if (day != lastDay) {
                rows.add(Row.Day(day))
                lastDay = day
            }
            rows.add(Row.Message(m, ms))
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = when (val row = rows[position]) {
        is Row.Day -> TYPE_DAY
        is Row.Message -> if (row.message.isMine()) TYPE_OUT else TYPE_IN
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_DAY -> DayVH(ItemChatDayBinding.inflate(inflater, parent, false))
            TYPE_OUT -> OutVH(ItemChatMessageOutBinding.inflate(inflater, parent, false))
            else -> InVH(ItemChatMessageInBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        when (holder) {
            is DayVH -> holder.b.tvDay.text = (row as Row.Day).label
            is InVH -> {
                val msg = row as Row.Message
                holder.b.tvBubble.text = msg.message.body.orEmpty()
                holder.b.tvTime.text = timeText(msg.timeMs)
            }
            is OutVH -> {
                val msg = row as Row.Message
                holder.b.tvBubble.text = msg.message.body.orEmpty()
                holder.b.tvTime.text = timeText(msg.timeMs)
                holder.b.tvStatus.text = if (msg.message.read) "Dibaca" else "Terkirim"
            }
        }
    }

    private class DayVH(val b: ItemChatDayBinding) : RecyclerView.ViewHolder(b.root)
    private class InVH(val b: ItemChatMessageInBinding) : RecyclerView.ViewHolder(b.root)
    private class OutVH(val b: ItemChatMessageOutBinding) : RecyclerView.ViewHolder(b.root)

    private fun timeText(ms: Long?): String =
        ms?.let { SimpleDateFormat("HH:mm", locale).format(Date(it)) } ?: ""

    /** "Hari ini", "Kemarin", atau mis. "Senin, 3 Maret 2025". */
    private fun dayLabel(ms: Long): String {
        val day = Calendar.getInstance().apply { timeInMillis = ms }
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        return when {
            sameDay(day, today) -> "Hari ini"
            sameDay(day, yesterday) -> "Kemarin"
            else -> SimpleDateFormat("EEEE, d MMMM yyyy", locale).format(Date(ms))
        }
    }

    private fun sameDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    companion object {
        private const val TYPE_DAY = 0
        private const val TYPE_IN = 1
        private const val TYPE_OUT = 2

        /** Waktu pesan: `created_at_ms`, atau `created_at` (ISO, UTC) bila ms kosong; null bila tak ada. */
        fun timeMs(m: ChatMessageDto): Long? {
            if (m.created_at_ms > 0) return m.created_at_ms
            val iso = m.created_at?.takeIf { it.isNotBlank() } ?: return null
            return try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .parse(iso.substringBefore('.').removeSuffix("Z"))?.time
            } catch (_: Exception) {
                null
            }
        }
    }
}
