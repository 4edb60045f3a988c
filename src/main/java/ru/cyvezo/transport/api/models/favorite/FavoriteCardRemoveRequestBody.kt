/*
 * Request body that identifies a card only by its required number string.
 */
package ru.cyvezo.transport.api.models.favorite

data class FavoriteCardRemoveRequestBody(val number: String)
