/*
 * Hands a polled order's id to the activity's reject step.
 */
package id.belderia.driverapp.ui.live

import id.belderia.driverapp.data.network.RealOrder

private suspend fun rejectPolledOffer(activity: DriverLiveActivity, order: RealOrder) {
    activity.rejectOffer(order.id ?: "")
}
