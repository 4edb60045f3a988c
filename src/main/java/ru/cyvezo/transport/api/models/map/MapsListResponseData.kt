package ru.cyvezo.transport.api.models.map

/**
 * Unlike MapsListResponse, the list here is non-null and no status is present.
 */
data class MapsListResponseData(
    val mapsList: List<MapListItem>
)
