/*
 * Holds a single inbox item, which stays null when absent.
 */
package id.belderia.driverapp.data.network

data class InboxData(val item: InboxItem? = null)
