/*
 * Immutable value pairing a sector name with its state description text.
 */
package ru.cyvezo.transport.api.models.card

data class CardStateDescription(val sectorName: String, val stateDescription: String)
