/*
 * Holds a passenger's nullable id, name and photo URL, each defaulting to null.
 */
package id.belderia.driverapp.data.network

data class RatingPassenger(
    val id: Long? = null,
    val name: String? = null,
    val photo_url: String? = null,
)
