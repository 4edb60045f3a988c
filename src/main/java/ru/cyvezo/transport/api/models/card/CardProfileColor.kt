/*
 * Pairs an integer id with an updated value that is kept as a string.
 */
package ru.cyvezo.transport.api.models.card

data class CardProfileColor(val id: Int, val updated: String)
