package ru.cyvezo.transport.api.models

/**
 * Reply that carries only the server status; 0 means the request was accepted.
 */
data class StatusResponse(
    val status: Int
)
