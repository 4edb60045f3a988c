/*
 * Pairs an integer status with a nullable list of pinned news items, which defaults to null.
 */
package ru.cyvezo.transport.api.models.news

data class NewsPinnedListResponse(
    val status : Int,
    val list : List<NewsPinnedListItem>? = null
)
