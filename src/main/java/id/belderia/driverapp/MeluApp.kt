package id.belderia.driverapp

import android.app.Activity
import android.app.Application
import android.os.Bundle
import id.belderia.driverapp.data.local.ThemeManager
import id.belderia.driverapp.data.network.RetrofitClient
import id.belderia.driverapp.notification.NotificationHelper
import id.belderia.driverapp.ui.live.DriverOfferCenter

class MeluApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        RetrofitClient.init(this)
        ThemeManager.init(this)
        NotificationHelper.createChannels(this)
        // DriverOfferCenter follows the top activity to tell foreground from background.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = DriverOfferCenter.onActivityResumed(activity)
            override fun onActivityPaused(activity: Activity) = DriverOfferCenter.onActivityPaused(activity)
            override fun onActivityDestroyed(activity: Activity) = DriverOfferCenter.onActivityDestroyed(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        lateinit var instance: MeluApp
            private set
    }
}
