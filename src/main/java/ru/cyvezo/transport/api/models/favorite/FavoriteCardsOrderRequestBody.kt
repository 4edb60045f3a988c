/*
 * Request body that carries the list as one required string rather than as a typed collection.
 */
package ru.cyvezo.transport.api.models.favorite

data class FavoriteCardsOrderRequestBody(val list: String)
