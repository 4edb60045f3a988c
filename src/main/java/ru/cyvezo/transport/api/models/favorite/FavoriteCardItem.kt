/*
 * One card entry: a required number, plus an optional name and an optional integer color that both
 * default to null.
 */
package ru.cyvezo.transport.api.models.favorite

data class FavoriteCardItem(val number: String, val name: String? = null, val color: Int? = null)
