/*
 * Immutable record pairing a map group's numeric id with its name.
 */
package ru.cyvezo.transport.api.models.map

data class MapGroup(
    val id: Int,
    val name: String
)
