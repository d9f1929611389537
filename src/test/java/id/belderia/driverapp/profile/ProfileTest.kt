/*
 * Exercises the Akun tab and behaviour that spans the whole session: profile display, editing,
 * photo upload and removal, theme, logout, push token registration, push notifications and 401
 * handling. account logs in, opens the tab and waits until the profile name shows and refreshing
 * has stopped. profile reads the stored profile through api for comparison with the screen. Dialog
 * answers go through the latest shown dialog, and startedLogin drains started intents to find a
 * login launch.
 */
package id.belderia.driverapp.profile

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import id.belderia.driverapp.AppTest
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.home.text
import id.belderia.driverapp.notification.FCMService
import id.belderia.driverapp.ui.login.LoginActivity
import id.belderia.driverapp.ui.main.MainActivity
import id.belderia.driverapp.ui.rating.RatingActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ProfileTest : AppTest() {

    private fun profile() = api("GET", "profile")["profile"].asJsonObject

    /** Logs in, opens the "Akun" tab and waits for the profile to be shown. */
    private fun account(): Pair<MainActivity, View> {
        loginAs()
        val main = open<MainActivity>()
        main.findViewById<View>(R.id.nav_account_custom).performClick()
        val v = main.supportFragmentManager.findFragmentByTag("profile")!!.requireView()
        val name = profile()["name"].asString
        // Requiring refreshing to be over as well means later steps start from a finished load.
        await("profile") { v.text(R.id.tv_profile_name) == name && !refreshing(v) }
        return main to v
    }

    private fun refreshing(v: View) = v.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Clicks the list row at item in the latest AlertDialog.
     */
    private fun choose(item: Int) = dialog().listView.performItemClick(null, item, item.toLong())

    /**
     * Collects the EditTexts under this view depth first, in layout order, so the edit dialog's
     * name field comes first and phone second.
     */
    private fun View.edits(): List<EditText> =
        if (this is EditText) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).edits() } }.orEmpty()

    private fun editProfile(v: View, name: String, phone: String?) {
        v.findViewById<View>(R.id.btn_edit_profile).performClick()
        val d = dialog()
        // The name goes in the first field and, when given, the phone in the second; null leaves
        // the phone as shown.
        d.window!!.decorView.edits().let { it[0].setText(name); phone?.let { p -> it[1].setText(p) } }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The photo row, then the picker answering with a file of [size] bytes. */
    private fun pickPhoto(main: MainActivity, v: View, size: Int) {
        // Writes size bytes of value 7 into the cache. It then answers the GET_CONTENT request
        // started by the first photo option with that file's URI.
        val f = File(app.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(size) { 7 }) }
        v.findViewById<View>(R.id.iv_profile_photo).performClick()
        choose(0)
        val req = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
    }

    /**
     * Drains started intents up to the first login launch; any intents before it are dropped.
     */
    private fun startedLogin(): Intent? = generateSequence { nextStarted() }.firstOrNull { it.component?.className == LoginActivity::class.java.name }

    @Test
    fun profileShowsAccountAndStats() {
        val (_, v) = account()
        val p = profile()
        assertEquals(p["email"].asString, v.text(R.id.tv_profile_email))
        assertEquals("Motor", v.text(R.id.tv_vehicle))
        assertEquals("Bergabung sejak Maret 2023", v.text(R.id.tv_member_since))
        assertEquals(p["total_trips"].asString, v.text(R.id.tv_stat_trips))
    }

    @Test
    fun accountTabStaysSelectedWhenScreenIsRecreated() {
        loginAs()
        val c = screen<MainActivity>()
        c.get().findViewById<View>(R.id.nav_account_custom).performClick()
        // Recreating keeps the Akun title, and switching to the home tab then hides the profile
        // fragment.
        val main = c.recreate().get()
        assertEquals("Akun", main.window.decorView.text(R.id.tv_title))
        main.findViewById<View>(R.id.nav_home_custom).performClick()
        idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("profile")!!.isHidden)
        assertFalse(main.supportFragmentManager.findFragmentByTag("home")!!.isHidden)
    }

    @Test
    fun profileEditSavesName() {
        val (_, v) = account()
        val old = profile()["name"].asString
        editProfile(v, "Budi Santoso Baru", null)
        await("saved") { lastToast() == "Profil tersimpan." }
        assertEquals("Budi Santoso Baru", profile()["name"].asString)
        assertEquals("Budi Santoso Baru", v.text(R.id.tv_profile_name))
        assertEquals("Budi Santoso Baru", DriverSession.name(app))
        // Puts the old name back through api so that later tests see the original profile.
        api("PUT", "profile", """{"name":"$old"}""")
    }

    @Test
    fun photoUploadedThenDeleted() {
        val (main, v) = account()
        pickPhoto(main, v, 2048)
        await("uploaded") { lastToast() == "Foto profil diperbarui!" }
        assertNotNull(profile()["photo_url"].takeUnless { it.isJsonNull })
        await("reloaded") { !refreshing(v) }
        v.findViewById<View>(R.id.iv_profile_photo).performClick()
        // The second photo option removes the photo, once the reload after the upload has ended.
        choose(1)
        await("deleted") { lastToast() == "Foto profil dihapus." }
        assertTrue(profile()["photo_url"].isJsonNull)
    }

    @Test
    fun profileInputChecks() {
        val (main, v) = account()
        // An empty name and phone count as no change: a toast appears and no refresh starts.
        editProfile(v, "", "")
        assertEquals("Tidak ada perubahan.", lastToast())
        assertFalse(refreshing(v))
        // 3 * 1024 * 1024 + 1 = 3,145,729 bytes, one byte above the 3 MB limit named in the toast.
        pickPhoto(main, v, 3 * 1024 * 1024 + 1)
        await("too large") { lastToast() == "Ukuran foto maksimal 3 MB." }
    }

    @Test
    fun themeChoiceKeptAfterRestart() {
        val (_, v) = account()
        v.findViewById<View>(R.id.row_theme).performClick()
        // The second theme option is dark. After the mode is reset to MODE_NIGHT_NO and
        // app.onCreate runs again, the stored choice brings back MODE_NIGHT_YES.
        choose(1)
        idle()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val (_, again) = account()
        assertEquals("Gelap", again.text(R.id.tv_theme_value))
    }

    @Test
    fun logoutWipesSessionAndOpensLogin() {
        val (main, v) = account()
        v.findViewById<View>(R.id.btn_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
        await("logged out") { !DriverSession.isLoggedIn(app) && main.isFinishing }
        assertNotNull(startedLogin())
    }

    @Test
    fun newPushTokenIsRegistered() {
        loginAs()
        Robolectric.buildService(FCMService::class.java).create().get().onNewToken("tok-j31")
        // loginAs() with no argument is expected to log in KOP-100001, whose token the stub then
        // records.
        await("token") { stub.fcmToken("KOP-100001") == "tok-j31" }
    }

    @Test
    fun mainScreenRegistersPushToken() {
        loginAs("KOP-100002")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        open<MainActivity>()
        val token = FirebaseMessaging.getInstance().token.result
        await("token") { stub.fcmToken("KOP-100002") == token }
        // Opening the main screen sends the current Firebase token and marks the all-users
        // subscription in fcm_prefs.
        assertTrue(app.getSharedPreferences("fcm_prefs", 0).getBoolean("subscribed_all_users", false))
    }

    @Test
    fun generalPushPostsNotification() {
        // A data message of type promo yields exactly one notification, on a promo channel that
        // then exists, whose content intent opens MainActivity.
        Robolectric.buildService(FCMService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("x").addData("type", "promo").addData("title", "Promo Hemat").addData("body", "Diskon 20%").build(),
        )
        val nm = app.getSystemService(NotificationManager::class.java)
        val n = shadowOf(nm).allNotifications.single()
        assertEquals("promo", n.channelId)
        assertNotNull(nm.getNotificationChannel("promo"))
        assertEquals("Promo Hemat", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun unauthorizedClearsSessionExceptOnLoginEndpoints() {
        DriverSession.save(app, "bad-token", 1L, "Driver", "")
        val api = RetrofitClient.realDriverApiService
        // Login and register answer 401 to the bad token without clearing the session or launching
        // login.
        runBlocking { listOf(api.login(JsonObject()), api.register(JsonObject())) }.forEach { assertEquals(401, it.code()) }
        assertTrue(DriverSession.isLoggedIn(app))
        assertNull(startedLogin())
        // Another call that gets 401, here from the rating screen, clears the session and opens
        // login with EXTRA_SESSION_EXPIRED set, which makes the expired notice visible.
        open<RatingActivity>()
        var login: Intent? = null
        await("login") { login = login ?: startedLogin(); login != null }
        assertFalse(DriverSession.isLoggedIn(app))
        assertTrue(login!!.getBooleanExtra(LoginActivity.EXTRA_SESSION_EXPIRED, false))
        assertEquals(View.VISIBLE, open<LoginActivity>(login).findViewById<View>(R.id.tv_session_expired).visibility)
    }
}
