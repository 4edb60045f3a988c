/*
 * Holds a teaser that cannot be null and, unlike NewsTeaserItem, also carries newsId.
 */
package ru.cyvezo.transport.api.models.news

data class NewsTeaserResponseData(
    val teaser: NewsTeaser
)
