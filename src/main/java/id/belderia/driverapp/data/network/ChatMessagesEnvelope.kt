/*
 * Outer wrapper whose nullable data field carries one page of chat messages.
 */
package id.belderia.driverapp.data.network

data class ChatMessagesEnvelope(val data: ChatMessagesData? = null)
