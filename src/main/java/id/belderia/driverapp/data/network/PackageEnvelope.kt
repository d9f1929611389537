/*
 * Wraps a PackageData under a data field, which defaults to null.
 */
package id.belderia.driverapp.data.network

data class PackageEnvelope(
    val data: PackageData? = null
)
