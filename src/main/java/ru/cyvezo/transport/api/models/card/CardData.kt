package ru.cyvezo.transport.api.models.card

/**
 * Карты. Ответ на запрос получения сохраненных данных по запросу на сохранение данных карты.
 */
data class CardData(
	val data: String,
	val updated: String,
)
