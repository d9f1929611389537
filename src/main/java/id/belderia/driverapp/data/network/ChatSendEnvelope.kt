/*
 * Wraps send data together with result metadata; both default to null.
 */
package id.belderia.driverapp.data.network

data class ChatSendEnvelope(val data: ChatSendData? = null, val meta: JsonResultMeta? = null)
