/*
 * Brings the view model's profile and color maps up to date for the current cards. Profile ids are
 * matched first against profilesState, then against findCardProfile, and unmatched ids go to
 * saveCardList on a new card session before one more lookup. Found profiles gather in colorCache
 * by profile id and their colors in profileCache by color id. Both caches are then merged into
 * profilesState and priceState, and isFirstLaunch is cleared on the first refresh that has cards.
 */
package app.ui

import app.analytics2.AppUtils
import app.analytics2.Logger2
import ru.cyvezo.transport.fragment.VirtualCardViewModel

class CardProfilesRefresher(
    private val viewModel: VirtualCardViewModel
) {
    suspend fun refresh() {
        val profileCache = viewModel.profileCache
        val colorCache = viewModel.colorCache

        try {
            // A null card list counts as empty, which clears both caches before the merges below.
            val cards = viewModel.profileState.value.orEmpty()
            if (cards.isEmpty()) {
                profileCache.clear()
                colorCache.clear()
            } else {
                val profileIds = cards.mapNotNull { it.profile }
                val missedIds = profileIds.missedProfileIds(viewModel)
                when {
                    // The first refresh with cards skips the lookup filter, so every id missing
                    // from profilesState is passed on; the flag is cleared before the call.
                    viewModel.isFirstLaunch -> {
                        viewModel.isFirstLaunch = false
                        viewModel.cityExport.cardWorker.createCardSession().saveCardList(missedIds)
                        resolveCachedProfiles(missedIds)
                    }
                    else -> {
                        // Example: profiles [3, null, 5] with 3 already in profilesState leave
                        // [5]; if findCardProfile(5) finds it, an empty list is passed.
                        val uncachedIds = missedIds.filterCachedProfiles()
                        viewModel.cityExport.cardWorker.createCardSession().saveCardList(uncachedIds)
                        resolveCachedProfiles(uncachedIds)
                    }
                }
            }
            (viewModel.profilesState.value ?: HashMap()).apply {
                // Merges into the existing map when present, so entries are added or replaced but
                // never removed.
                putAll(colorCache)
            }.also {
                Logger2.log(AppUtils, "PROFILE_CHECK", "_presentCardsProfiles = $it")
                viewModel.profilesState.value = it
            }

            (viewModel.priceState.value ?: HashMap())
                .apply { putAll(profileCache) }
                .also { viewModel.priceState.value = it }
        } catch (_: Exception) {
        }
    }

    // Caches the profiles already known to the view model and returns the ids that are not known yet.
    private fun List<Int?>.missedProfileIds(viewModel: VirtualCardViewModel): List<Int> =
        filterNotNull()
            .filter { profileId ->
                viewModel.profilesState.value?.get(profileId)?.also { knownProfile ->
                    viewModel.colorCache[profileId] = knownProfile
                    viewModel.findCardColor(knownProfile.color?.id)?.also { knownColor ->
                        viewModel.profileCache[knownColor.id] = knownColor
                    }
                } == null
            }

    private fun List<Int>.filterCachedProfiles(): List<Int> =
        filterNot { profileId ->
            viewModel.findCardProfile(profileId)?.also { cachedProfile ->
                viewModel.colorCache[profileId] = cachedProfile
                viewModel.findCardColor(cachedProfile.color?.id)?.also { cachedColor ->
                    viewModel.profileCache[cachedColor.id] = cachedColor
                }
            } != null
        }

    /**
     * Ids the lookup still cannot find are skipped with no error.
     */
    private fun resolveCachedProfiles(profileIds: List<Int>) {
        profileIds.forEach { profileId ->
            viewModel.findCardProfile(profileId)?.also { cachedProfile ->
                viewModel.colorCache[profileId] = cachedProfile
                viewModel.findCardColor(cachedProfile.color?.id)?.also { cachedColor ->
                    viewModel.profileCache[cachedColor.id] = cachedColor
                }
            }
        }
    }
}
