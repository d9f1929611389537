/*
 * Holds one page of chat messages and a flag for whether more remain.
 */
package id.belderia.driverapp.data.network

data class ChatMessagesData(val items: List<ChatMessageDto>? = null, val has_more: Boolean = false)
