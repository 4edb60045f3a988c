package ru.cyvezo.transport.api.models.map

/**
 * list defaults to null, so a response may carry only status.
 */
data class MapsListResponse(
    val status: Int,
    val list: List<MapListItem>? = null
)
