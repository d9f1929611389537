/*
 * Wraps a chat summary payload in a nullable data field.
 */
package id.belderia.driverapp.data.network

data class ChatSummaryEnvelope(val data: ChatSummaryDto? = null)
