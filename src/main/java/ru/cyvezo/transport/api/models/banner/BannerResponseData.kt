/*
 * Wraps one non-null BannerItem, whose picture is bytes, not a string.
 */
package ru.cyvezo.transport.api.models.banner

data class BannerResponseData(
    val banner: BannerItem
)
