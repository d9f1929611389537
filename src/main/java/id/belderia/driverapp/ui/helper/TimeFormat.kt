/*
 * Converts ISO-style timestamp strings into display text in the id-ID locale. parse strips the
 * fraction and zone suffix and reads the rest as UTC, then each public formatter applies its own
 * pattern. Null, blank or unparseable input returns the caller's fallback, "-" by default.
 */
package id.belderia.driverapp.ui.helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeFormat {
  // ISO strings are parsed as UTC; [format] then renders them in the local time zone.
  private val isoParser: SimpleDateFormat
    get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
      timeZone = TimeZone.getTimeZone("UTC")
      // Lenient parsing rolls out-of-range fields over instead of failing, so an hour of 25 lands
      // at 01 on the next day.
      isLenient = true
    }

  private fun parse(iso: String?): Date? {
    if (iso.isNullOrBlank()) return null
    return try {
      // Strip any fractional seconds or trailing zone designator before parsing.
      val clean = iso.substringBefore('.').removeSuffix("Z")
      isoParser.parse(clean)
    } catch (_: Exception) {
      null
    }
  }

  private fun format(iso: String?, pattern: String, fallback: String): String {
    val date = parse(iso) ?: return fallback
    // With the device in UTC+7, a stored 08:30:00 reads as 15:30 in isoToTime.
    return SimpleDateFormat(pattern, Locale("id", "ID")).format(date)
  }

  fun isoToReadable(iso: String?, fallback: String = "-"): String =
    format(iso, "dd MMM yyyy, HH:mm", fallback)

  fun isoToTime(iso: String?, fallback: String = "-"): String = format(iso, "HH:mm", fallback)

  fun isoToDayMonth(iso: String?, fallback: String = "-"): String = format(iso, "dd MMM", fallback)

  fun isoToDayName(iso: String?, fallback: String = "-"): String {
    val date = parse(iso) ?: return fallback
    return SimpleDateFormat("EEEE", Locale("id", "ID")).format(date)
  }
}
