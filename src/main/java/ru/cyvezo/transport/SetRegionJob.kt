/*
 * Switches the user to a region found by id: clears all app settings, saves the region's group and
 * id to the "settings" preferences and to AppState, then runs an API status check on the IO
 * dispatcher before marking the shared flag ready.
 */
package ru.cyvezo.transport

import app.core.AppHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.analytics2.AppState
import app.card.sync.ApiStatusCheck

/**
 * Установка нового региона для пользователя
 */
internal class SetRegionJob(
    cardService: CardService,
    private val regionId: Int,
    private val sessionKey: String,
    private val readyFlag: Ref.BooleanRef,
) {

    private val service = cardService

    suspend fun execute() {

        try {

            // An unknown id throws here and is caught below, so no settings are cleared and the
            // flag stays false.
            val region = service.findRegionById(regionId) ?: throw Exception()

            AppState.clearAllSettings(true)

            val tagId = region.id
            val tagGroupId = region.group

            //Сохраняем регион в настройках
            AppHelper.getAppContext().getSharedPreferences("settings", 0).edit().putInt("region-group", tagGroupId).commit()
            AppState.regionGroup = tagGroupId

            AppHelper.getAppContext().getSharedPreferences("settings", 0).edit().putInt("region", tagId).commit()
            AppState.region = tagId

            withContext(Dispatchers.IO) {
                ApiStatusCheck(service.sessionWorker, sessionKey).check()
            }

            readyFlag.element = true



        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still reaches the caller; every other exception
            // is swallowed.
            throw e
        } catch (e: Exception) {
            // Ошибки, кроме отмены, игнорируются
        }

    }


}
