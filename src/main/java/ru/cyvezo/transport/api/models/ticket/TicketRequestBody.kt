/*
 * Wraps one required, non-null ticket string as a request body.
 */
package ru.cyvezo.transport.api.models.ticket

data class TicketRequestBody(
    val ticket: String,
)
