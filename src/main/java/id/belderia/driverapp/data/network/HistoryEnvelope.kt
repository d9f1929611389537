/*
 * Wraps a history page under data, which stays null when missing.
 */
package id.belderia.driverapp.data.network

data class HistoryEnvelope(val data: HistoryData? = null)
