package id.belderia.driverapp.ui.nextorder

/**
 * Lokasi terpilih: alamat dan koordinat.
 */
data class GeoPick(val address: String, val lat: Double, val lng: Double) {
    /**
     * Compares only coordinates, with exact Double equality; the address is ignored.
     */
    fun isSame(other: GeoPick?): Boolean =
        other != null && other.lat == lat && other.lng == lng
}
