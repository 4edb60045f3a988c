package ru.cyvezo.transport.api.models.card

/**
 * Карты. Информация по активной операции для карты.
 */
data class CardActiveOperationItem(
    val id: Int,
    val format: Int,
    val mode: Int,
    val type: Int,
    val timeout: Int?,
    val status: Int,
)
