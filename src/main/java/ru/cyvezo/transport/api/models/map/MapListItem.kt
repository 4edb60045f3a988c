/*
 * Short map summary holding only id, name and updated string, without contents.
 */
package ru.cyvezo.transport.api.models.map

data class MapListItem(
    val id: Int,
    val name: String,
    val updated: String
)
