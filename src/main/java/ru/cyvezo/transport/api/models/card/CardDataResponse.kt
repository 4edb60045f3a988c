package ru.cyvezo.transport.api.models.card

/**
 * Карты. Ответ на запрос получения сохраненных данных по запросу на сохранение данных карты.
 */
data class CardDataResponse(
	val status: Int,
	val data: String? = null,
	val updated: String? = null,
)
