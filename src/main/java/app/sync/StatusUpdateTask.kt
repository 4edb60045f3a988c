package app.sync

import android.content.Context
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.analytics2.AppState
import app.card.sync.CardSectorSyncJob
import app.card.sync.VirtualCardRepository
import app.core.AppHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager

class StatusUpdateTask(private val workManager: VirtualCardStatusWorkManager) {

    /**
     * Each stage is caught separately so a failure never blocks the last-check update or the
     * widget refresh.
     */
    suspend fun run() {
        if (AppUtils.isSessionActive()) {
            try {
                syncCards()
            } catch (e: Exception) {
                // no-op
            }
            // Runs even when syncCards throws, so flags set before a failed refresh or sync are
            // cleared. It unflags every card, including those never flagged.
            removeFlagged()
        }

        try {
            VirtualCardStatusWorkManager.updateLastCheckAndWarn(workManager)
        } catch (e: Exception) {
            // no-op
        }

        try {
            AppHelper.updateCardWidgets()
        } catch (e: Exception) {
            // no-op
        }
    }

    private suspend fun syncCards() {
        // A failure in the local-check sync is ignored and the card sync still proceeds.
        try {
            val groupKey = SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.regionId)
            val prefs = AppHelper.getAppContext().getSharedPreferences(groupKey, Context.MODE_PRIVATE)
            val isChecked = prefs.getBoolean("virtual-card-user-local-check", false)
            if (!isChecked) {
                val session = workManager.cityExport.cardWorker.createCardSession() as VirtualCardRepository
                session.startSync()
            }
        } catch (e: Exception) {
            // no-op
        }

        val registry = workManager.cityExport
        // Only cards whose last status is 200 are flagged here.
        workManager.cards.forEach { card ->
            if (registry.virtualCipurseCardWorker.getCardLastStatus(card) == 200) {
                App.lockHolder.addFlaggedVid(card)
            }
        }

        Logger2.log(AppUtils.logger, workManager.TAG, "doWork: start")
        if (AppUtils.sessionKey == null || AppUtils.sessionSecret == null) {
            registry.apiSessionWorker.refreshSession()
        }

        val session = registry.cardWorker.createCardSession() as VirtualCardRepository
        val cardList: List<String> = workManager.cards.asList()
        withContext(Dispatchers.IO) { CardSectorSyncJob(session, null, cardList).run(this) }
    }

    private fun removeFlagged() {
        try {
            workManager.cards.forEach { App.lockHolder.removeFlaggedVid(it) }
        } catch (e: Exception) {
            // no-op
        }
    }
}
