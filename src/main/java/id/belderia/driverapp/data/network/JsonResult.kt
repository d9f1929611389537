/*
 * Carries three optional flags, each null unless a value is supplied.
 */
package id.belderia.driverapp.data.network

data class JsonResult(
    val rated: Boolean? = null,
    val online: Boolean? = null,
    val accepted: Boolean? = null
)
