/*
 * Holds one optional photo URL string, null when not given.
 */
package id.belderia.driverapp.data.network

data class DriverPhotoData(
    val photo_url: String? = null,
)
