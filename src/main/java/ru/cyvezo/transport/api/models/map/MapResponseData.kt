/*
 * Wrapper holding exactly one non-null MapResponseItem under the field map.
 */
package ru.cyvezo.transport.api.models.map

data class MapResponseData(
    val map: MapResponseItem
)
