/*
 * Feature record whose filter and display are Int values, unlike MapFeature's Booleans.
 */
package ru.cyvezo.transport.api.models.map

data class MapResponseFeature(
    val id: Int,
    val group: Int,
    val name: String,
    val filter: Int,
    val display: Int
)
