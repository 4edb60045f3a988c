package ru.cyvezo.transport.api.models.card

/**
 * Карты. Информация для сохранения цвета и обложки карты на локальном устройстве.
 */
data class CardColorResponseData(
	val default: String,
	val artwork: String? = null,
	val preview: String? = null,
	val updated: String,
)
