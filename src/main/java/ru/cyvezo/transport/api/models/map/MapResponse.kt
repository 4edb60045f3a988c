/*
 * Response wrapper with a status code; map defaults to null when omitted.
 */
package ru.cyvezo.transport.api.models.map

data class MapResponse(
    val status: Int,
    val map: MapResponseItem? = null
)
