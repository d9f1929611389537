/*
 * Checks that the splash screen routes to LoginActivity with no session and to MainActivity after
 * loginAs. Each check opens the splash, idles 800 ms, and reads the class name of the next started
 * activity.
 */
package id.belderia.driverapp.ui

import id.belderia.driverapp.AppTest
import id.belderia.driverapp.ui.login.LoginActivity
import id.belderia.driverapp.ui.main.MainActivity
import id.belderia.driverapp.ui.splash.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class SplashRoutingTest : AppTest() {

    private fun routeFromSplash(): String? {
        open<SplashScreenActivity>()
        idle(800)
        return nextStarted()?.component?.className
    }

    @Test
    fun splashRoutesBySession() {
        assertEquals(LoginActivity::class.java.name, routeFromSplash())
        loginAs()
        assertEquals(MainActivity::class.java.name, routeFromSplash())
    }
}
