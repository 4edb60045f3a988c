/*
 * Pairs a card's display name with an integer color value.
 */
package ru.cyvezo.transport.virtualcard

data class VirtualCardVisualInfo(
    val name: String,
    val color: Int
)
