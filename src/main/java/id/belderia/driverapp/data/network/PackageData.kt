/*
 * Carries an optional list of rental package DTOs, null by default.
 */
package id.belderia.driverapp.data.network

data class PackageData(
    val packages: List<RentalPackageDto>? = null
)
