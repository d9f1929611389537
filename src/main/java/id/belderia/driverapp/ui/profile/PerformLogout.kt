package id.belderia.driverapp.ui.profile

import android.content.Context

import id.belderia.driverapp.data.local.DriverSession
import id.belderia.driverapp.ui.live.DriverLiveService

internal fun performLogout(appCtx: Context) {
    // Laporkan offline ke layanan live lebih dulu (kegagalan diabaikan), lalu hapus sesi.
    runCatching { DriverLiveService.stopOffline(appCtx) }
    // Runs even if stopping the live service threw, so the session is always cleared.
    DriverSession.clear(appCtx)
}
