/*
 * Holds banner fields without an id; picture is raw bytes, and map is nullable with a default of
 * 0.
 */
package ru.cyvezo.transport.api.models.banner

data class BannerItem(
    val title: String,
    val subtitle: String,
    val picture: ByteArray,
    val url: String,
    val updated: String,
    val map: Int? = 0
)
