package ru.cyvezo.transport.api.models.info

/**
 * Поле data ответа со списком регионов.
 */
data class RegionsListResponseData(
    val regions: List<RegionItem>
)
