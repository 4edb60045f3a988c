/*
 * Request body holding one required card string; it has no default, so every caller must supply
 * it.
 */
package ru.cyvezo.transport.api.models.favorite

data class FavoriteCardAddRequestBody(val card: String)
