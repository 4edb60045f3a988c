package ru.cyvezo.transport.api.models.info

/**
 * Ответ: список регионов.
 */
data class RegionsListResponse(
    val status: Int,
    val list: List<RegionItem>? = null
)
