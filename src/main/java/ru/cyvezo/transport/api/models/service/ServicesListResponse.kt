/*
 * Pairs an integer status with an optional list of ServiceItem entries, null when not given.
 */
package ru.cyvezo.transport.api.models.service

data class ServicesListResponse(
    val status: Int,
    val list: List<ServiceItem>? = null
)
