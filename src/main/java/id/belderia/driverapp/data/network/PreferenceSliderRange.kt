/*
 * Holds a min and max pair, and both default to 0.0 when omitted.
 */
package id.belderia.driverapp.data.network

data class PreferenceSliderRange(
    val min: Double = 0.0,
    val max: Double = 0.0
)
