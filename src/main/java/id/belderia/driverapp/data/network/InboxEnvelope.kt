/*
 * Wraps inbox data under a data field, which is null when missing.
 */
package id.belderia.driverapp.data.network

data class InboxEnvelope(val data: InboxData? = null)
