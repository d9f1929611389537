/*
 * Outer wrapper whose optional data field holds a single BookingItem.
 */
package id.belderia.driverapp.data.network

data class BookingEnvelope(val data: BookingItem? = null)
