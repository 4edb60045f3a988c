/*
 * Wraps a typed list of card items, unlike the list response, whose list field is a plain string.
 */
package ru.cyvezo.transport.api.models.favorite

data class FavoriteCardsListResponseData(val favoriteCards: List<FavoriteCardItem>)
