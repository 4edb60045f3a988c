package ru.cyvezo.transport.api.models.card

/**
 * Карты. Ответ на запрос генерации цвета и обложки для карты.
 */
data class CardColorResponse(
	val status: Int,
	val color: CardColorResponseData? = null,
)
