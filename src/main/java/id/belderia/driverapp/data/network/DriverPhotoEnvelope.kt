/*
 * Wraps DriverPhotoData under a data field, which defaults to null.
 */
package id.belderia.driverapp.data.network

data class DriverPhotoEnvelope(
    val data: DriverPhotoData? = null,
)
