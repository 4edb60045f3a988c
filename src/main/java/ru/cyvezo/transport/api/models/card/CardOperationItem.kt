/*
 * Describes one card operation by its type, series, min and max values, and a description.
 */
package ru.cyvezo.transport.api.models.card

data class CardOperationItem(
    val type: Int,
    val series: Int,
    val min: Int,
    val max: Int,
    val description: String,
)
