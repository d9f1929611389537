/*
 * Wraps one nullable duplicate flag, which defaults to null when not given.
 */
package id.belderia.driverapp.data.network

data class JsonResultMeta(
    val duplicate: Boolean? = null
)
