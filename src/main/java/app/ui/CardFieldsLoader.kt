/*
 * Refreshes the personal card field labels at most once a day for each region group and account,
 * then checks background permission. A per-key timestamp in SharedPreferences enforces the limit.
 * The distinct labels from every card detail in the view model are sent to the virtual card
 * repository on the IO dispatcher.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.card.sync.updateCardFields
import app.card.sync.VirtualCardRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.PCardInfoDetail
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class CardFieldsLoader(val viewModel: VirtualCardViewModel) {

    suspend fun load() {
        // Any exception from the update ends load silently. A false result means it was
        // rate-limited, and the permission check is skipped as well.
        val shouldFetch = try {
            updateFieldLabels()
        } catch (_: Exception) {
            return
        }
        if (!shouldFetch) return
        try {
            viewModel.checkBackgroundPermission()
        } catch (_: Exception) {
        }
    }

    private suspend fun updateFieldLabels(): Boolean {
        val cityKey = SettingsKeys.getRegionalVCardGroupName(
            SecureSettings.getRegionGroup(),
            AppState.regionIndex
        )
        val operator = AppUtils.getAccountKey()
        val prefs = App.lockHolder.getSharedPreferences(cityKey, 0)
        val rateLimitKey = "personal-card-update-fields_$operator"
        val lastUpdated = prefs.getLong(rateLimitKey, 0L)
        val now = System.currentTimeMillis()
        // abs also blocks a timestamp lying in the future after a clock change. A missing key
        // reads as 0, so the difference is huge and the update proceeds.
        if (abs(now - lastUpdated) < TimeUnit.DAYS.toMillis(1L)) return false
        // Update last-update timestamp
        val cityKey2 = SettingsKeys.getRegionalVCardGroupName(
            SecureSettings.getRegionGroup(),
            AppState.regionIndex
        )
        val operator2 = AppUtils.getAccountKey()
        // The timestamp is committed before the update runs, so even a failed update blocks
        // retries until the next day.
        val editor = App.lockHolder.getSharedPreferences(cityKey2, 0).edit()
        editor.putLong("personal-card-update-fields_$operator2", now)
        editor.commit()
        val fieldLabels = arrayListOf<String?>()
        // A null state falls back to an empty map, and an empty label list is sent.
        val colorMap = viewModel.cardColorsState.value ?: hashMapOf<String, PCardInfoDetail>()
        for (detail in colorMap.values) {
            for (field in detail.fields) {
                // The linear contains check keeps first-seen order and drops duplicates; a null
                // label is kept once and removed by filterNotNull below.
                if (field.label !in fieldLabels) {
                    fieldLabels.add(field.label)
                }
            }
        }
        val vcManager = viewModel.cityExport.cardWorker
        // The cast throws if the session is not a VirtualCardRepository; load catches it.
        val vcRepo = (vcManager.createCardSession() as VirtualCardRepository)
        withContext(Dispatchers.IO) { updateCardFields(vcRepo, ArrayList(fieldLabels.filterNotNull())) }
        return true
    }
}
