/*
 * Pairs an integer status with an optional BannerInternalItem, null unless given.
 */
package ru.cyvezo.transport.api.models.banner

data class BannerResponse(
    val status: Int,
    val banner: BannerInternalItem? = null
)
