/*
 * Holds banner fields without an id; picture is a string, and map is nullable with a default of 0.
 */
package ru.cyvezo.transport.api.models.banner

data class BannerInternalItem(
    val title: String,
    val subtitle: String,
    val picture: String,
    val url: String,
    val updated: String,
    val map: Int? = 0
)
