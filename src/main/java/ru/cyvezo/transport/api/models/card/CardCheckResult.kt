package ru.cyvezo.transport.api.models.card

/**
 * Карты. Результат в ответ на сырое значение данных с карты.
 */
data class CardCheckResult(
    // Состояние проверки данных карты
    val state: CardState,
    // Параметры для перезаписи данных
    val options: CardOptions? = null,
    // Данные для синхронизации с сервером
    val syncResult: CardSyncItem? = null,
    val syncOperation: Int? = null,
    // Код ошибки
    val syncError: Int? = null,
)
