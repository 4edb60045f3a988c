/*
 * Holds a required mode; the URL and ID list default to null when omitted.
 */
package ru.cyvezo.transport.api.models.ticket

data class TicketRequestParam(
    val mode: Int,
    val url: String? = null,
    val id: List<String>? = null,
)
