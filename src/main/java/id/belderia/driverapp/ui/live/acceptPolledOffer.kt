/*
 * Forwards a polled order's id to the activity's accept step.
 */
package id.belderia.driverapp.ui.live

import id.belderia.driverapp.data.network.RealOrder

private suspend fun acceptPolledOffer(activity: DriverLiveActivity, order: RealOrder) {
    activity.acceptOffer(order.id ?: "")
}
