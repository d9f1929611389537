/*
 * Describes one trip leg; every field is nullable and defaults to null, so any key missing from
 * the data stays null.
 */
package id.belderia.driverapp.data.network

data class TripLegDto(
  val kind: String? = null,
  val summary: String? = null,
  val distance: TextValue? = null,
  val duration: TextValue? = null,
  val distance_meters: Int? = null,
  val duration_seconds: Int? = null,
  val path: List<LatLngPoint>? = null,
)
