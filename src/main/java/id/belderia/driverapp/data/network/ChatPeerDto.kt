package id.belderia.driverapp.data.network

/** The remote party of a chat. */
data class ChatPeerDto(
    val name: String? = null,
    val photo_url: String? = null,
    val rating: Double? = null,
    val phone_masked: String? = null,
)
