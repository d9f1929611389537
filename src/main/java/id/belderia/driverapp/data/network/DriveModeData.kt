/*
 * Holds one order's drive-mode details as returned by getDriveMode: display text fields, route
 * endpoints, estimates and a path of points, with every field nullable.
 */
package id.belderia.driverapp.data.network

data class DriveModeData(
    val order_id: String? = null,
    val kind: String? = null,
    val kind_label: String? = null,
    val title: String? = null,
    val passenger_name: String? = null,
    val fare_text: String? = null,
    val distance_text: String? = null,
    val duration_text: String? = null,
    val origin: RoutePointDto? = null,
    val destination: RoutePointDto? = null,
    val estimates: EstimateDto? = null,
    val path: List<LatLngPoint>? = null,
)
