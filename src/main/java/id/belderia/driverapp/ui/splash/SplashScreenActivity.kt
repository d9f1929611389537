/*
 * Shows a splash screen that fades and slides its brand block into place. After a fixed delay it
 * opens the main screen or the login screen, depending on whether DriverSession reports a
 * logged-in driver. Both routes post a delayed task on a main-thread Handler, and onDestroy clears
 * that Handler so no navigation runs after the activity is gone.
 */
package id.belderia.driverapp.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import id.belderia.driverapp.R
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.ui.login.LoginActivity
import id.belderia.driverapp.ui.main.MainActivity

class SplashScreenActivity : AppCompatActivity() {

    private lateinit var layoutBrand: LinearLayout
    private lateinit var progressBar: ProgressBar
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        layoutBrand = findViewById(R.id.layout_brand)
        progressBar = findViewById(R.id.progress_splash)
        val appVersions = findViewById<TextView>(R.id.appVersions)
        appVersions.text = "v1.1"

        // Initial state for animation
        layoutBrand.alpha = 0f
        // Starting 30px lower and transparent lets the animation below move the block up into its
        // layout position while it fades in.
        layoutBrand.translationY = 30f

        // Animate brand layout
        layoutBrand.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(600)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()

        // Navigate to main or login screen after a short delay, depending on the session
        if (DriverSession.isLoggedIn(this)) {
            navigateToMain()
        } else {
            navigateToLogin()
        }
    }

    private fun navigateToLogin() {
        // The 700 ms delay outlasts the 600 ms brand animation. Finishing removes the splash from
        // the back stack so Back does not return here, and the fade replaces the default
        // transition.
        mainHandler.postDelayed({
            startActivity(LoginActivity.intent(this))
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }, 700)
    }

    private fun navigateToMain() {
        mainHandler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }, 700)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null drops every pending callback, so leaving during the delay cancels the
        // navigation.
        mainHandler.removeCallbacksAndMessages(null)
    }
}
