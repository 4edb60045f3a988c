/*
 * Applies the extras of an incoming Intent to a FastPayActivity in a fixed order: shortcut, then
 * region, then card number. Each extra is handled only when present. The region step loads the
 * region list through the activity's region map view model and selects the matching entry, if
 * there is one.
 */
package app.main

import android.content.Intent
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.ui.RegionMapLoader2
import kotlinx.coroutines.runBlocking
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.api.models.info.RegionItem

class IntentHandlerCoroutine(
    private val intent: Intent, 
    private val activity: FastPayActivity
) {
    suspend fun run() {

        // The shortcut is ignored unless FeatureFlags.canUseCardMode2() allows it, even when the
        // extra is present.
        if (intent.hasExtra("shortcut") && FeatureFlags.canUseCardMode2()) {
            activity.handleShortcutIntent(intent)
        }

        if (intent.hasExtra("region")) {
            // If the extra is present but is not an Int, getIntExtra returns the default 0.
            val regionId = intent.getIntExtra("region", 0)
            if (regionId != AppState.NO_REGION) {
                val model = activity.getRegionMapViewModel()
                var regions: List<RegionItem> = emptyList()
                // runBlocking blocks the calling thread until the list is loaded, even though run
                // itself is a suspend function.
                runBlocking {
                    regions = model.loadRegionList()
                }

                // An id that is not in the loaded list, or an empty list, leaves the current
                // selection unchanged.
                regions.firstOrNull { it.id == regionId }.let { selectedRegion ->
                    if (selectedRegion != null) {
                        activity.getRegionMapViewModel().selectRegion(selectedRegion)
                    }
                }
            }
        }

        if (intent.hasExtra("card_number")) {
            activity.handleCardNumberIntent(intent)
        }
    }
}
