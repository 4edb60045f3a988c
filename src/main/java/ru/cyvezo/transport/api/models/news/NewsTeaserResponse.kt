/*
 * Pairs an integer status with a nullable teaser item, which defaults to null.
 */
package ru.cyvezo.transport.api.models.news

data class NewsTeaserResponse(
    val status : Int,
    val teaser : NewsTeaserItem? = null
)
