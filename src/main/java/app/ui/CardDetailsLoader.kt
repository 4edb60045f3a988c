/*
 * Fetches card details for each card key stored under the region's preference group and publishes
 * them as one map on the view model, with visibleState on while loading and off at the end.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.PCardInfoDetail

/**
 * Загрузчик данных V-карт.
 * Для каждой сохранённой виртуальной карты запрашивает детали через VirtualCipurseCardWorker.
 */
class CardDetailsLoader(
    private val model: VirtualCardViewModel
) {

    suspend fun load() {
        model.visibleState.setValue(true)

        val details: HashMap<String, PCardInfoDetail> = hashMapOf()
        model.visibleState.setValue(true)

        val regionalKey = SettingsKeys.getRegionalVCardGroupName(
            SecureSettings.getRegionGroup(), AppState.region
        )

        // The stored value is a "|"-separated list of keys; a missing preference gives no keys,
        // and an empty map is still published.
        val keys = app.prefs.ErrorLogger.readPreference(regionalKey, 0, "virtual-card-user-set", null)
            ?.split("|")
            .orEmpty()

        model.visibleState.setValue(true)

        for (key in keys) {
            model.visibleState.setValue(true)
            Logger2.log(AppUtils, "PERSOINFO", "GET $key")

            // A key whose lookup throws or returns null is left out of the map and does not stop
            // the loop.
            try {
                val worker = model.cityExport.virtualCipurseCardWorker
                val pCardInfoDetail = worker.getPCardInfoDetail(key)
                if (pCardInfoDetail != null) {
                    details[key] = pCardInfoDetail
                }
            } catch (e: Exception) {
            }
        }

        model.persoDetails.setValue(details)
        model.pendingRefresh = true
        model.visibleState.setValue(false)
        // pendingRefresh was just set to true, so these calls leave visibleState false.
        model.visibleState.setValue(!model.pendingRefresh)
        model.visibleState.setValue(!model.pendingRefresh)
    }
}
