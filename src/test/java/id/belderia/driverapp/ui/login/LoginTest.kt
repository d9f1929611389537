/*
 * Tests the WhatsApp challenge login. An identifier entered on LoginActivity yields a
 * six-character code, which the control endpoint approves as an incoming message from the driver's
 * number, and an eligible driver is then logged in and sent to MainActivity. A five-character
 * identifier is refused with a toast. An ineligible member's approval leaves no session and starts
 * no screen.
 */
package id.belderia.driverapp.ui.login

import android.widget.EditText
import android.widget.TextView
import id.belderia.driverapp.AppTest
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {

    private fun requestChallenge(identifier: String): LoginActivity {
        val login = open<LoginActivity>()
        login.findViewById<EditText>(R.id.et_email).setText(identifier)
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        return login
    }

    @Test
    fun whatsappChallengeApprovedLogsIn() {
        val login = requestChallenge("KOP-100001")
        val code = login.findViewById<TextView>(R.id.tv_challenge_code)
        // The code field holds six characters once the challenge has arrived; approving before
        // then would send an empty code.
        await("challenge") { code.text.length == 6 }
        // The approval text is "VERIFIKASI" followed by the code, while the refusal test below
        // sends the bare code.
        control("POST", "sso/approve", """{"text":"VERIFIKASI ${code.text}","from":"081200000001"}""")
        await("main screen") { nextStarted()?.component?.className == MainActivity::class.java.name }
        assertTrue(DriverSession.isLoggedIn(app))
    }

    @Test
    fun shortIdentifierAndIneligibleDriverAreRefused() {
        requestChallenge("12345")
        assertEquals("Isi ID member atau nomor WhatsApp Anda", lastToast())

        val login = requestChallenge("KOP-100003")
        val code = login.findViewById<TextView>(R.id.tv_challenge_code)
        await("challenge") { code.text.length == 6 }
        control("POST", "sso/approve", """{"text":"${code.text}","from":"081200000003"}""")
        val status = login.findViewById<TextView>(R.id.tv_challenge_status)
        await("ineligible") { status.text.startsWith("Akun belum memenuhi syarat driver") }
        assertFalse(DriverSession.isLoggedIn(app))
        // Null means the refusal started no activity.
        assertNull(nextStarted())
    }
}
