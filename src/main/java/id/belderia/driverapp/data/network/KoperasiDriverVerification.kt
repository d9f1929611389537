/*
 * Verification record with an id defaulting to zero and nullable status, vehicle and plate texts.
 */
package id.belderia.driverapp.data.network

data class KoperasiDriverVerification(
    val verification_id: Long = 0,
    val status: String? = null,
    val vehicle_label: String? = null,
    val melu_vehicle_type: String? = null,
    val plate_number: String? = null
)
