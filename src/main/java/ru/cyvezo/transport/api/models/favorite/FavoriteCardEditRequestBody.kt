/*
 * Same shape as the add body: one required card string, with equality based on that value alone.
 */
package ru.cyvezo.transport.api.models.favorite

data class FavoriteCardEditRequestBody(val card: String)
