/*
 * Groups a whole simulated trip: driver, pickup and destination points, access and connector data,
 * TripLegDto legs, totals, paths and bounds.
 */
package id.belderia.driverapp.data.network

/**
 * Every field defaults to null, so readers must handle any absent part, including missing legs or
 * paths.
 */
data class TripSimulationData(
  val trip_id: String? = null,
  val mode: String? = null,
  val driver: LatLngPoint? = null,
  val pickup: LatLngPoint? = null,
  val destination: LatLngPoint? = null,
  val access: TripAccessDto? = null,
  val connectors: List<TripConnectorDto>? = null,
  val legs: List<TripLegDto>? = null,
  val total_distance_meters: Int? = null,
  val total_duration_seconds: Int? = null,
  val path: List<LatLngPoint>? = null,
  val display_path: List<LatLngPoint>? = null,
  val bounds: BoundsDto? = null,
  val updated_at: String? = null,
)
