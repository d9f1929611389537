package id.belderia.driverapp.ui

import android.content.Context
import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.ui.login.LoginActivity
import id.belderia.driverapp.ui.main.MainActivity
import id.belderia.driverapp.ui.splash.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {

    private fun routeFromSplash(): String? {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun splashRoutesBySession() {
        assertEquals(LoginActivity::class.java.name, routeFromSplash())
        val app: Context = RuntimeEnvironment.getApplication()
        DriverSession.save(app, "t-1", 1L, "Budi", "")
        assertEquals(MainActivity::class.java.name, routeFromSplash())
    }
}
