/*
 * Reads the stored list of virtual card IDs for the current region group and region, and looks up
 * a photo URL for each one. The resulting ID-to-URL map is then published to the view model's
 * cardProfilesState.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.SecureSettings
import app.log.ErrorLogger as PrefsHelper
import ru.cyvezo.transport.fragment.VirtualCardViewModel
import ru.cyvezo.transport.utils.SettingsKeys

object VirtualCardsLoader
{
	suspend fun load(model: VirtualCardViewModel)
	{
		val map: HashMap<String, String> = HashMap()
		val stringCardIDs = PrefsHelper.getString(SettingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.region), 0, "virtual-card-user-set", null)
		// The IDs are stored as one '|'-separated string. If nothing is stored, the value is null
		// and the published map is empty.
		val cardIDs = stringCardIDs?.split("|")
		if (cardIDs != null)
		{
			for (cid in cardIDs)
			{
				// A failing lookup or a null URL skips only that card; the rest are still loaded.
				try
				{
					val url = model.cityExport.virtualCipurseCardWorker.getPCardPhoto(cid)
					if (url != null) map[cid] = url
				}
				catch (e: Exception)
				{
				}
			}
		}
		model.cardProfilesState.setValue(map)
	}
}
