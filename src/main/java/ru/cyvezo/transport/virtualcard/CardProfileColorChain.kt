/*
 * Pairs two ints, profile and color, as one value object.
 */
package ru.cyvezo.transport.virtualcard

data class CardProfileColorChain(
    val profile: Int,
    val color: Int
)
