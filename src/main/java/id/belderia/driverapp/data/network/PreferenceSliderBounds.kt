/*
 * Pairs optional pickup and delivery ranges, and either one may be null.
 */
package id.belderia.driverapp.data.network

data class PreferenceSliderBounds(
    val pickup: PreferenceSliderRange? = null,
    val delivery: PreferenceSliderRange? = null
)
