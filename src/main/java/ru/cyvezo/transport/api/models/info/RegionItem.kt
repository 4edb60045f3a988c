/*
 * A region with an id and a name; group defaults to zero when not passed.
 */
package ru.cyvezo.transport.api.models.info

data class RegionItem(
    val id: Int,
    val name: String,
    val group: Int = 0
)
