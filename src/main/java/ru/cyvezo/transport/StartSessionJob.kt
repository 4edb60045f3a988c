/*
 * Refreshes the card session after restoring the secret key, marks the shared flag ready, then
 * clears the key only if the service reports it ready; exceptions are swallowed.
 */
package ru.cyvezo.transport

import kotlin.jvm.internal.Ref

/**
 * Создание новой сессии для карты.
 */
internal class StartSessionJob(
    cardService: CardService,
    private val readyFlag: Ref.BooleanRef
) {
    private val service = cardService

    suspend fun execute() {

        try {

            service.restoreSecretKey()
            service.sessionWorker.refreshSession()

            readyFlag.element = true

            if (service.keyReady) service.clearSecretKey()

        } catch (e: java.lang.Exception) {
            // Ошибки игнорируются
        }

    }

}
