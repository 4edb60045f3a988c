/*
 * Carries optional expiry date, color and extra strings for a card.
 */
package ru.cyvezo.transport.virtualcard

data class PCardInfoPerso(
    val expdate: String? = null,
    val color: String? = null,
    val extra: String? = null
)
