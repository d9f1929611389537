/*
 * Drives a chat exchange during an accepted trip. The test waits for the app's connected
 * notification, then has the backend post a passenger message, and checks that a notification
 * titled with the passenger's name and the chat badge both appear. It then opens ChatActivity from
 * the chat icon, finds the message in the list, sends a reply, and confirms through the API that
 * the reply is stored second with sender_type driver.
 */
package id.belderia.driverapp.trip

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import id.belderia.driverapp.R
import id.belderia.driverapp.ui.chat.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ChatTest : LiveTripBase() {

    /**
     * Searches recursively: true if this view is a TextView whose text is exactly t, or a
     * ViewGroup with any descendant that matches.
     */
    private fun View.shows(t: String): Boolean = this is TextView && text.toString() == t || this is ViewGroup && children.any { it.shows(t) }

    @Test
    fun chatWithPassengerDuringTrip() {
        val (id, live) = openTrip()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Compares title and text exactly against every posted notification; EXTRA_TEXT is stored
        // as a CharSequence, so it is read as one and converted before comparing.
        fun posted(title: String, text: String) = nm.allNotifications.any {
            it.extras.getString(Notification.EXTRA_TITLE) == title && it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text
        }
        // The passenger message is posted only after the connected notification shows; pump() runs
        // inside the condition on each check.
        await("socket") { pump(); posted("Melu Driver — Connected", "Status Server: Connected | Menjaga koneksi pesanan") }
        control("POST", "orders/$id/chat", """{"text":"Saya di depan gerbang"}""")
        await("chat notification") { posted("Rina", "Saya di depan gerbang") }
        await("badge") { live.findViewById<View>(R.id.iv_chat_badge).visibility == View.VISIBLE }

        live.findViewById<View>(R.id.iv_chat).performClick()
        // Under Robolectric a click only records the started intent, so ChatActivity is built here
        // from the intent that the chat-icon click started.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, nextStarted()).setup().get()
        await("passenger message") { chat.findViewById<View>(R.id.rv_chat).shows("Saya di depan gerbang") }
        chat.findViewById<EditText>(R.id.et_message).setText("Baik, saya ke sana")
        chat.findViewById<View>(R.id.iv_send).performClick()
        // Two items means the passenger message plus the reply, so index 1 below is the reply.
        await("sent") { api("GET", "orders/$id/chat/messages")["items"].asJsonArray.size() == 2 }
        val last = api("GET", "orders/$id/chat/messages")["items"].asJsonArray[1].asJsonObject
        assertEquals("driver" to "Baik, saya ke sana", last["sender_type"].asString to last["body"].asString)
    }
}
