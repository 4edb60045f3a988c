package ru.cyvezo.transport.api.models.card

/**
 * Карты. Короткая информация по ID и Url созданной для синхронизации операции.
 */
data class CardCreatedOperation(
	val id: Int,
	val url: String? = null,
)
