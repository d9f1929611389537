package id.belderia.driverapp.data.network

/** One chat message. */
data class ChatMessageDto(
    val id: Long = 0,
    val order_id: String? = null,
    val sender_type: String? = null,
    val kind: String? = null,
    val body: String? = null,
    val created_at: String? = null,
    val created_at_ms: Long = 0,
    val read: Boolean = false,
    val mine: Boolean = false,
) {
    /** True when this row was sent by us. Uses the `mine` flag and falls back to
     *  `sender_type == "driver"`. */
    fun isMine(): Boolean = mine || sender_type == "driver"
}
