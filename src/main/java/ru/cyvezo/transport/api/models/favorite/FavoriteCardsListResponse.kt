/*
 * Response with an integer status and a list held as one optional string, null by default.
 */
package ru.cyvezo.transport.api.models.favorite

data class FavoriteCardsListResponse(val status: Int, val list: String? = null)
