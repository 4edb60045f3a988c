/*
 * Pairs a status code with a ticket string that defaults to null.
 */
package ru.cyvezo.transport.api.models.ticket

data class TicketResponse(
    val status: Int,
    val ticket: String? = null,
)
