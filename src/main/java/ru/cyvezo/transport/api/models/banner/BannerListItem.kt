/*
 * Identifies a banner by id and updated string only, with map nullable and a default of 0.
 */
package ru.cyvezo.transport.api.models.banner

data class BannerListItem(
    val id: Int,
    val updated: String,
    val map: Int? = 0
)
