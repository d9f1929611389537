package id.belderia.driverapp.data.network

/** Summary of one chat. */
data class ChatSummaryDto(
    val order_id: String? = null,
    val status: String? = null,
    val peer: ChatPeerDto? = null,
    val can_chat: Boolean = false,
    val closed_reason: String? = null,
    val unread: Int = 0,
    val max_length: Int = 1000,
    val last_message: ChatMessageDto? = null,
)
