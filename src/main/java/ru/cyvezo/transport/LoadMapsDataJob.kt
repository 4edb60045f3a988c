/*
 * Refreshes map data for the app's maps key, loads tags by that same key into the service's region
 * list, and only then marks the shared flag ready; failures are swallowed and leave the flag
 * unchanged.
 */
package ru.cyvezo.transport

import kotlin.jvm.internal.Ref
import app.analytics2.AppUtils
import app.card.sync.MapRepositoryImpl

/**
 * Загрузка данных по картам
 */
internal class LoadMapsDataJob(cardService: CardService, private val readyFlag: Ref.BooleanRef) {

    private val service = cardService

    suspend fun execute() {

        try {

            (service.mapsWorker as MapRepositoryImpl).refreshMap(AppUtils.mapsKey())

            val regions = (service.mapsWorker as MapRepositoryImpl).loadTagsByName(AppUtils.mapsKey())
            service.regionsList = regions

            readyFlag.element = true

        } catch (e: Exception) {
            // Ошибки игнорируются
        }

    }

}
