/*
 * Pairs one chat message with a length limit that defaults to 1000.
 */
package id.belderia.driverapp.data.network

data class ChatSendData(val message: ChatMessageDto? = null, val max_length: Int = 1000)
