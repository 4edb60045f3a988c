package ru.cyvezo.transport.api.models.card

/**
 * Карты. Ответ на запрос свободного значения поля в карте.
 */
data class CardFieldResponse(
	val status: Int,
	val value: String? = null,
)
