/*
 * Runs card initialisation: syncs card requests on the IO dispatcher, marks the shared flag ready,
 * loads regional settings and then starts a card session sync, swallowing any exception.
 */
package ru.cyvezo.transport

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.analytics2.AppState
import app.card.sync.CardRequestSync

/**
 * Шаг инициализации карт.
 */
internal class InitCardsJob(
    cardService: CardService,
    private val sessionKey: String,
    private val readyFlag: Ref.BooleanRef
) {
    private val service = cardService

    suspend fun execute() {

        try {

            withContext(Dispatchers.IO) {
                CardRequestSync(service.sessionWorker, sessionKey).sync()
            }

            // The flag is set before the later steps, so it stays true even if loading settings or
            // starting the sync then fails.
            readyFlag.element = true

            AppState.loadRegionalSettings()

            service.cardWorker.createCardSession().startSync()

        } catch (e: Exception) {
            // Ошибки игнорируются
        }

    }
}
