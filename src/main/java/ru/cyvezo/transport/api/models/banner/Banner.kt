/*
 * Holds one banner: integer id and map, title texts, picture bytes, url and updated string.
 */
package ru.cyvezo.transport.api.models.banner

data class Banner(
    val id: Int,
    val title: String,
    val subtitle: String,
    val picture: ByteArray,
    val url: String,
    val updated: String,
    val map: Int
)
