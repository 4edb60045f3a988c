/*
 * Card mode, sync and operation settings; the generated equals and hashCode compare the uid and
 * image arrays by reference, not by content.
 */
package ru.cyvezo.transport.api.models.card

data class CardOptions(
    val mode: Int,
    val sync: Int,
    val activeOperation: CardActiveOperationItem? = null,
    val availableOperations: List<CardOperationItem>? = null,
    val sector: Int? = null,
    val cardType: Int? = null,
    val uid: ByteArray? = null,
    val image: ByteArray? = null,
)
