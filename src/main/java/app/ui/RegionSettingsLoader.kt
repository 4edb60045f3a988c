/*
 * Runs a settings reset sequence. It sets isDebugEnabled and runs CardRequestJob for the primary
 * group on the IO dispatcher. If another registration exists, it collects one RegionItem per other
 * group whose regional preferences hold a positive id and runs CardActivationJob for each with
 * that stored id. Last, it clears the current model, regions and all secure settings, then sets
 * isBackupEnabled. Each request's exception is caught, so the later steps still run.
 */
package app.ui

import android.content.Context
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.card.sync.CardActivationJob
import app.card.sync.CardRequestJob
import app.core.AppHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.api.models.info.RegionItem
import ru.cyvezo.transport.fragment.SettingsFragmentViewModel
import ru.cyvezo.transport.utils.SettingsKeys

class RegionSettingsLoader(private val model: SettingsFragmentViewModel) {
    suspend fun load() {
        var ri: RegionItem?
        model.isDebugEnabled.value = true
        try {
            val helpers = model.cityExport.appsWorker
            withContext(Dispatchers.IO) {
                // A failure here is caught, so the region step and the clearing below still
                // happen.
                CardRequestJob(helpers, AppState.getPrimaryGroup()).run()
            }
        } catch (e: Exception) {
        }
        if (SecureSettings.hasOtherRegistration()) {
            val items: ArrayList<RegionItem> = ArrayList<RegionItem>()
            val take = ArrayList<Int>()
            for (gid in AppState.getGroupIds()) {
                val group = gid.toInt()
                try {
                    // Skips the current group and groups already taken, e.g. ids [2, 3, 3] with
                    // current group 2 yield group 3 once.
                    if (group != AppState.getCurrentGroup() && !take.contains(group)) {
                        // The group needs a stored "id" that is also above 0; a missing key or a
                        // stored 0 skips it.
                        if (AppHelper.getAppContext().getSharedPreferences(
                                SettingsKeys.getRegionalSettingsGroupName(group),
                                Context.MODE_PRIVATE
                            ).contains("id")
                        ) {
                            if (AppHelper.getAppContext().getSharedPreferences(
                                    SettingsKeys.getRegionalSettingsGroupName(
                                        group
                                    ), Context.MODE_PRIVATE
                                ).getInt("id", 0) > 0
                            ) {
                                // The first RegionItem with a matching group is used; if none
                                // matches, the group is not taken and a repeated id is checked
                                // again.
                                ri =
                                    AppState.getRegionItems().filterIsInstance<RegionItem>().firstOrNull { it.group == group }
                                if (ri != null) {
                                    take.add(group)
                                    items.add(ri)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            for (item in items) {
                // Starts at 0 for each item, so a failed read leaves no value from the previous
                // region.
                var regionId = 0
                try {
                    val helpers = model.cityExport.appsWorker
                    // Re-reads the same regional preference that qualified this item during
                    // collection.
                    regionId = AppHelper.getAppContext().getSharedPreferences(
                        SettingsKeys.getRegionalSettingsGroupName(
                            item.group
                        ), Context.MODE_PRIVATE
                    ).getInt("id", 0)
                    withContext(Dispatchers.IO) {
                        CardActivationJob(helpers, item.id, regionId).run()
                    }
                } catch (e: Exception) {
                }
            }
        }
        // Runs unconditionally once all requests have finished or failed.
        AppUtils.setCurrentModel(null)
        AppUtils.setRegions(null)
        SecureSettings.clearAllSettings(true)
        model.isBackupEnabled.value = true
    }
}
