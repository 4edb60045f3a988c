/*
 * Holds a field's label and name, both as required non-null strings.
 */
package ru.cyvezo.transport.api.models.card

data class CardFieldResponseData(
    val label: String,
    val name: String
)
