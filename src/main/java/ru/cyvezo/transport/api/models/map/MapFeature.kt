/*
 * Immutable map feature record with a group number and Boolean filter and display flags.
 */
package ru.cyvezo.transport.api.models.map

data class MapFeature(
    val id: Int,
    val group: Int,
    val name: String,
    val filter: Boolean,
    val display: Boolean
)
