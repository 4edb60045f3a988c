/*
 * Refreshes the card worker's profile and color data. It picks profile ids, fetches the profiles
 * concurrently in the given scope and saves the non-null ones. It then concurrently refetches only
 * the colors whose updated value differs from the stored one. Any exception ends the update
 * without being rethrown.
 */
package app.card.sync

import app.analytics2.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import ru.cyvezo.transport.api.models.card.CardProfileColor
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker

suspend fun VirtualCardRepository.updateCardProfilesAndColorsInfo(
    scope: CoroutineScope,
    presentOnly: Boolean,
    profileIds: List<Number>?
) {
    Logger2.log("PROFILE_CHECK", "updateCardProfilesAndColorsInfo $presentOnly $profileIds")
    try {
        val worker: VirtualCipurseCardWorker = cardWorker
        // When presentOnly is set, profileIds is ignored; otherwise a null profileIds falls back
        // to getCardProfilesIds(true).
        val ids = if (presentOnly) {
            worker.getPresentCardProfilesIds()
        } else {
            profileIds ?: worker.getCardProfilesIds(true)
        }
        Logger2.log("PROFILE_CHECK", "!updateCardProfilesAndColorsInfo $presentOnly $ids")

        // parallel fetch profiles
        val profileDeferreds = ArrayList<Deferred<CardProfile?>>()
        for (id in ids) {
            profileDeferreds.add(scope.async(block = FetchProfileTask(this, id.toInt())))
        }
        // A failing fetch makes awaitAll throw into the catch, so no profiles or colors are saved.
        val fetchedProfiles = profileDeferreds.awaitAll().filterNotNull()
        worker.updateCardProfilesInfo(fetchedProfiles)

        // collect distinct colors
        val colorList = ArrayList<CardProfileColor>()
        for (profile in fetchedProfiles) {
            val color = profile.color
            if (color != null) {
                colorList.add(color)
            }
        }
        val distinctColors = colorList.distinct()
        val changedColorIds = ArrayList<Int>()
        for (color in distinctColors) {
            val newUpdated = color.updated
            val cardColor: CardColor? = worker.getCardColor(color.id)
            // An id with no stored color compares against null, so it is always refetched.
            if (newUpdated != cardColor?.updated) {
                changedColorIds.add(color.id)
            }
        }

        // parallel fetch changed colors
        val colorDeferreds = ArrayList<Deferred<CardColor?>>()
        for (id in changedColorIds) {
            colorDeferreds.add(scope.async(block = FetchColorTask(this, id)))
        }
        val fetchedColors = colorDeferreds.awaitAll().filterNotNull()
        Logger2.log("CARDPROFILES", "poolres $fetchedColors")
        worker.updateCardColorsInfo(fetchedColors)
    } catch (e: Exception) {
        // Failures are ignored
    }
}
