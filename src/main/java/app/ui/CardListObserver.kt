/*
 * Rebuilds the card adapter whenever an observed value changes, with the payload type chosen by
 * kind. Kind 0 carries a Boolean that may start a refresh job, kind 1 carries a map of visual
 * infos keyed by string, and any other kind reads its details map from the view model. Both
 * rebuild paths call the parent ProfileFragment's launchHideJob once the component is injected.
 * They then pass profile cards missing from the card list, plus every view-model map, to
 * adapter.updateCards, using an empty collection in place of each null value.
 */
package app.ui

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.main.ProfileFragment
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo as CardAdapterInfo

class CardListObserver(
    private val fragment: ProfileAdapterFragment,
    private val kind: Int
) : Observer<Any> {

    override fun onChanged(data: Any) {
        when (kind) {
            // Only true launches the job; the cast sits outside the try, so a non-Boolean payload
            // throws out of onChanged.
            0 -> if (data as Boolean) {
                // The coroutine belongs to the fragment's lifecycle scope, so it is cancelled when
                // that lifecycle is destroyed.
                fragment.lifecycleScope.launch { AdapterRefreshJob(fragment) }
            }

            1 -> {
                // Generic types are erased, so this cast checks only for HashMap; the map then
                // takes the place of the view model's details in updateCards.
                val infos = data as HashMap<String, CardAdapterInfo>
                try {
                    // requireParentFragment and the cast throw when there is no ProfileFragment
                    // parent, and the catch below then skips updateCards entirely.
                    if (fragment.componentInjected) {
                        (fragment.requireParentFragment() as ProfileFragment).launchHideJob()
                    }
                    val list = fragment.getViewModel().cardList.value ?: emptyList<CardListItem>()
                    val cards = ArrayList(
                        fragment.getViewModel().profileCards.value ?: emptyList<CardListItem>()
                    )
                    // Profile cards that are not already in the card list
                    val filtered = ArrayList<CardListItem>()
                    // Numbers are matched one by one, e.g. card list [A, B] and profile cards [B,
                    // C] give [C]; repeated profile numbers such as [C, C] are both kept.
                    for (cli in cards) {
                        if (list.none { it.number == cli.number }) filtered.add(cli)
                    }
                    val adapter = fragment.adapter
                    adapter.updateCards(
                        infos,
                        fragment.getViewModel().extraCards.value ?: HashMap(),
                        fragment.getViewModel().statusCodes.value ?: HashMap(),
                        filtered, list,
                        fragment.getViewModel().newCards.value ?: HashMap(),
                        fragment.getViewModel().colorMap.value ?: HashMap(),
                        fragment.getViewModel().profileMap.value ?: HashMap(),
                        fragment.getViewModel().profileIds.value ?: HashMap(),
                    )
                } catch (e: Exception) {
                }
            }

            else -> {
                // The cast runs before the try, so a non-List payload throws instead of being
                // caught.
                data as List<*>
                try {
                    if (fragment.componentInjected) {
                        (fragment.requireParentFragment() as ProfileFragment).launchHideJob()
                    }
                    val list = fragment.getViewModel().cardList.value ?: emptyList<CardListItem>()
                    val cards = ArrayList(
                        fragment.getViewModel().profileCards.value ?: emptyList<CardListItem>()
                    )
                    // Profile cards that are not already in the card list
                    val filtered = ArrayList<CardListItem>()
                    for (cli in cards) {
                        if (list.none { it.number == cli.number }) filtered.add(cli)
                    }
                    val adapter = fragment.adapter
                    // Same rebuild as kind 1, but the first map comes from the view model's
                    // details rather than from the observed payload.
                    adapter.updateCards(
                        fragment.getViewModel().details.value ?: HashMap(),
                        fragment.getViewModel().extraCards.value ?: HashMap(),
                        fragment.getViewModel().statusCodes.value ?: HashMap(),
                        filtered, list,
                        fragment.getViewModel().newCards.value ?: HashMap(),
                        fragment.getViewModel().colorMap.value ?: HashMap(),
                        fragment.getViewModel().profileMap.value ?: HashMap(),
                        fragment.getViewModel().profileIds.value ?: HashMap(),
                    )
                } catch (e: Exception) {
                }
            }
        }
    }
}
