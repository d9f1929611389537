/*
 * Passes the passenger code and its dialog to the fragment's startLiveOngoing, adding no logic of
 * its own.
 */
package id.belderia.driverapp.ui.main

import id.belderia.driverapp.ui.helper.PassengerPinDialog

internal suspend fun continueLive(fragment: HomeFragment, code: String, dialog: PassengerPinDialog) {
    fragment.startLiveOngoing(code, dialog)
}
