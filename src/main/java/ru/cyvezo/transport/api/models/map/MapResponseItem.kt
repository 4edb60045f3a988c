/*
 * Map contents in response form: groups, response features and response tags together.
 */
package ru.cyvezo.transport.api.models.map

data class MapResponseItem(
    val groups: List<MapGroup>,
    val features: List<MapResponseFeature>,
    val tags: List<MapResponseTag>
)
