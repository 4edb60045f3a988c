/*
 * Routes LiveData updates from the card screen's view models to one handler, chosen by the kind
 * fixed at construction, so a single observer class can serve many subscriptions. Most handlers
 * cast the untyped value, return early on null or empty data, and then push the result into the
 * fragment's adapter, view models or views, or into its parent TransportCardFragment and
 * NewMainActivity. Adapter rebuilds read the whole current set of view-model maps and substitute
 * empty maps or lists for missing values, so a change in any one source redraws every card. Many
 * steps swallow exceptions, so a failure leaves the screen as it was instead of ending the
 * callback.
 */
package app.ui

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.analytics2.Logger2 as AppLogger
import app.analytics2.AppSession
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.card.sync.SyncListener
import app.events.CardActionEvent
import app.main.TransportCardFragment
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardIssueOperation
import ru.cyvezo.transport.api.models.card.CardListItem
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

/**
 * Observer shared by the LiveData subscriptions of [VirtualCardFragment2]; [kind] selects the update to handle.
 */
class VirtualCardObserver(
    val fragment: VirtualCardFragment2,
    val kind: Int,
) : Observer<Any?> {

    /**
     * The generic casts below are unchecked, so each subscription must be registered with the kind
     * that matches its LiveData's value type. A wrong pairing only shows up when the value is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        // Dispatch depends on the constructor's kind, never on the value. For example, kind 3
        // ignores its value and rebuilds from the view model. Any kind without a named branch
        // treats its value as the visual-info map.
        when (kind) {
            0, 1, 2, 3, 4 -> refreshAdapter()
            // Only true starts the job and false does nothing. A null value fails the Boolean
            // cast.
            5 -> if (value as Boolean) {
                val cardPagerUpdateScope = fragment
                // The job runs in the fragment's lifecycleScope, so it is cancelled when the
                // fragment's lifecycle is destroyed.
                cardPagerUpdateScope.lifecycleScope.launch(
                    block = { CardPagerUpdateJob(cardPagerUpdateScope)() },
                )
            }
            6 -> onRefreshRequested(value)
            14 -> onBalanceUpdated(value)
            7 -> onCardIssued(value)
            15 -> onBalanceDispatched(value)
            16 -> onWarningVisibilityChanged(value)
            8 -> onCardSelected(value)
            9 -> onCardMapLoaded(value)
            10 -> onCardListLoaded(value)
            11 -> onLoadingChanged(value)
            12 -> onNfcCardRead(value)
            13 -> onCardActionChanged(value)
            else -> {
                // Here the emitted map replaces visualInfos as the first argument, and the other
                // nine values come from the view model. A null emission fails at the !! inside the
                // try, so the cards stay unchanged.
                val hashMap = value as HashMap<String, VirtualCardVisualInfo>?
                try {
                    // A non-empty pending activation id raises activationRequested before the
                    // adapter update. This class only ever sets the flag to true.
                    val initialActivateCardId = fragment.initialActivateCardId
                    if (initialActivateCardId != null && initialActivateCardId.length != 0) {
                        fragment.activationRequested = true
                    }
                    val adapter = fragment.virtualCardAdapter
                    // The last argument is true only when pendingCards has at least one entry;
                    // null and empty both give false.
                    adapter.updateCards(
                        hashMap!!,
                        fragment.virtualCardViewModel.cardItems.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardStates.value ?: HashMap(),
                        fragment.virtualCardViewModel.persoDetails.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardOptions.value ?: HashMap(),
                        fragment.virtualCardViewModel.profileData.value ?: HashMap(),
                        fragment.virtualCardViewModel.profilesById.value ?: HashMap(),
                        fragment.virtualCardViewModel.profileIds.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardOrder.value ?: emptyList(),
                        !fragment.virtualCardViewModel.pendingCards.value.isNullOrEmpty(),
                    )
                } catch (_: Exception) {
                }
            }
        }
    }

    /** Rebuilds the card adapter from the current virtual card data. */
    private fun refreshAdapter() {
        // Any exception during the rebuild is swallowed, so the previously shown cards remain.
        try {
            val initialActivateCardId = fragment.initialActivateCardId
            if (initialActivateCardId != null && initialActivateCardId.length != 0) {
                fragment.activationRequested = true
            }
            val adapter = fragment.virtualCardAdapter
            adapter.updateCards(
                fragment.virtualCardViewModel.visualInfos.value ?: HashMap(),
                fragment.virtualCardViewModel.cardItems.value ?: HashMap(),
                fragment.virtualCardViewModel.cardStates.value ?: HashMap(),
                fragment.virtualCardViewModel.persoDetails.value ?: HashMap(),
                fragment.virtualCardViewModel.cardOptions.value ?: HashMap(),
                fragment.virtualCardViewModel.profileData.value ?: HashMap(),
                fragment.virtualCardViewModel.profilesById.value ?: HashMap(),
                fragment.virtualCardViewModel.profileIds.value ?: HashMap(),
                fragment.virtualCardViewModel.cardOrder.value ?: emptyList(),
                !fragment.virtualCardViewModel.pendingCards.value.isNullOrEmpty(),
            )
        } catch (_: Exception) {
        }
    }

    private fun onCardIssued(value: Any?) {
        // A null operation returns before logging. Otherwise the operation is stored first, so it
        // is already set when the activity refreshes cards and shows the issue screen.
        val operation = value as CardIssueOperation? ?: return
        AppLogger.log(AppUtils.logger, "PAY ISSUE", "operation created")
        val frag = fragment
        frag.issueViewModel.setIssueOperation(operation)
        (frag.requireActivity() as NewMainActivity).refreshCards()
        (frag.requireActivity() as NewMainActivity).showVirtualCardIssue()
    }

    private fun onBalanceUpdated(value: Any?) {
        // A null event returns here before any UI work.
        val event = value as CardActionEvent? ?: return
        val fragment = fragment
        (fragment.requireParentFragment() as TransportCardFragment).hideLoader()
        (fragment.requireActivity() as NewMainActivity).refreshHome()
        // Clearing actionEvent after hiding the loader marks the event as consumed. A later null
        // emission stops at the cast above.
        fragment.virtualCardViewModel.actionEvent.value = null
        (fragment.requireParentFragment() as TransportCardFragment).handleError(event.error)
    }

    private fun onWarningVisibilityChanged(value: Any?) {
        // The flag is set outside the try, so it updates even if the view access below fails. An
        // empty list clears the flag but does not restore the views here.
        fragment.warningShown = (value as List<*>).isNotEmpty()
        val fragment = fragment

        try {
            val adapter = fragment.virtualCardAdapter
            val cardScroller = fragment.cardScroller

            // The warning layout applies only when the current page's key is "new" and a warning
            // is shown. Every other page is left untouched.
            if (adapter.getCardKey(cardScroller.currentItem) == "new" && fragment.warningShown) {
                fragment.newCardView?.visibility = 8
                fragment.warningState = ButtonVisibility.HIDE
                fragment.buttonBalance.setBackgroundResource(R.drawable.bg_button_yellow)
                fragment.buttonBalance.text = fragment.getString(R.string.virtual_card_upgraded)
                fragment.buttonWarning.setBackgroundResource(R.drawable.bg_button_yellow)
                fragment.buttonWarning.text = fragment.getString(R.string.virtual_card_upgraded)
                // Whether the warning button is visible depends on App.isMap.
                fragment.buttonWarning.visibility = if (App.isMap) 0 else 8
                fragment.warningMessageText.text = fragment.getString(R.string.virtual_card_settings_warning)
                AppLogger.log(AppUtils.logger, "VIRTUAL_WARNING_UP", "4")
                fragment.slideUpWarning()
            }
        } catch (_: Exception) {
        }
    }


    private fun onCardSelected(value: Any?) {
        val listener = value as SyncListener? ?: return
        val fragment = fragment
        fragment.cardInfoViewModel.reset()
        fragment.cardInfoViewModel.cardInfo = listener
        // lastIndex is set after reset() so the fresh state starts at statusActive.
        fragment.cardInfoViewModel.lastIndex = fragment.cardInfoViewModel.statusActive
        // The name is read from preferences scoped to the region and user key. Its default of an
        // empty string means the !! does not fail on a missing key.
        fragment.cardInfoViewModel.nameDraft = App.getContext().getSharedPreferences(
            SettingsKeys.getRegionalVCardGroupName(AppState.getRegionId(), AppSession.userKey),
            0
        )
            .getString(
                "virtual-card-selected",
                ""
            )!!
    }

    private fun onCardMapLoaded(value: Any?) {
        val map = value as HashMap<*, *>? ?: return
        // Empty maps are skipped, so the last non-empty map stays in place.
        if (map.isEmpty()) return
        // The map is copied, so later changes to the emitted map do not reach the view model.
        fragment.cardInfoViewModel.operationsMap = HashMap(map)
    }

    private fun onCardListLoaded(value: Any?) {
        val list = value as List<*>? ?: return
        // A non-empty list sets isLoading to true and an empty one sets it to false. A null value
        // leaves it unchanged.
        fragment.cardInfoViewModel.isLoading = list.isNotEmpty()
    }

    private fun onLoadingChanged(value: Any?) {
        val isLoading = (value as Boolean)
        val fragment = fragment
        // When loading ends, the loader is hidden only if the fragment was opened neither from its
        // parent nor from transport and no activation id is pending. During an activation the
        // loader stays visible.
        if (isLoading) {
            (fragment.requireParentFragment() as TransportCardFragment).refreshCardData()
        } else if (!fragment.fromParent && !fragment.fromTransport) {
            val pendingActivateId = fragment.initialActivateCardId
            if (pendingActivateId == null || pendingActivateId.length == 0) {
                (fragment.requireParentFragment() as TransportCardFragment).hideLoader()
            }
        }
    }

    private fun onNfcCardRead(value: Any?) {
        val rawInfo = value as HashMap<String, CardCheckResult>? ?: return
        // Null or empty results return here, and the code below uses only the first entry.
        if (rawInfo.isEmpty()) return
        val fragment = fragment
        val cardInfoViewModel = fragment.cardInfoViewModel

        // A missing message list becomes empty rather than stopping the handler.
        val messages = fragment.favoriteCardsViewModel.cardMessage.value as List<FavoriteCardItem>? ?: emptyList()
        cardInfoViewModel.setCardInfo(rawInfo, messages)
        val visualInfo = try {
            val virtualCardNumbers = fragment.virtualCardViewModel.visualInfos.value
            val cardNumbers = fragment.virtualCardViewModel.cardItems.value
            // The first result's card number is matched against cardItems to find its key, and
            // that key is then looked up in visualInfos. For example, if number 123 matches key
            // "k1", visualInfos["k1"] is used. With no match the key is null, and the lookup falls
            // back to a blank info with color 0.
            val virtualCard = virtualCardNumbers?.get(
                cardNumbers?.entries?.firstOrNull {
                    (it.value as CardListItem).number ==
                            (rawInfo.entries.first().value as CardCheckResult).state.number
                }?.key
            ) ?: VirtualCardVisualInfo("", 0)

            // When the visual name is empty, the profile name is found through profileIds and then
            // profilesById, while the original color is kept.
            if (virtualCard.name.isNullOrEmpty()) {
                val cardNumbersForProfiles = fragment.virtualCardViewModel.profileIds.value
                val cardNumbers = fragment.virtualCardViewModel.cardItems.value
                val aliasRef = cardNumbersForProfiles?.get(
                    cardNumbers?.entries?.firstOrNull {
                        (it.value as CardListItem).number ==
                                (rawInfo.entries.first().value as CardCheckResult).state.number
                    }?.key
                )
                val profiles = fragment.virtualCardViewModel.profilesById.value
                val profile = profiles?.get(aliasRef)

                VirtualCardVisualInfo(profile?.name ?: "", virtualCard.color)
            } else virtualCard
        } catch (_: Exception) {
            // Any failure during the lookup yields a blank name and color 0, so updateVisualInfo
            // still runs.
            VirtualCardVisualInfo("", 0)
        }
        cardInfoViewModel.updateVisualInfo(visualInfo, fragment.requireContext())
        AppLogger.log(AppUtils.logger, "NFC_CARD", "GO TO BALANCE")
        (fragment.requireParentFragment() as TransportCardFragment).fetchSecondPage(false)
    }

    private fun onCardActionChanged(value: Any?) {
        val fragment = fragment
        // A null state returns before setNfcState is called.
        val actionState = value as Int? ?: return
        try {
            AppLogger.log(AppUtils.logger, "CARD_ACTION", actionState.toString())
            // Card paging and the balance button stay usable only in these action states
            if (actionState == 0 || actionState == fragment.actionStateIdle || actionState == fragment.actionStateSuccess || actionState == fragment.actionStateError) {
                AppLogger.log(AppUtils.logger, "CARD_ACTION", "ENABLE CLICK")
                // Swiping between cards and tapping balance are switched on or off together.
                fragment.cardScroller.isUserInputEnabled = true
                fragment.buttonBalance.isClickable = true
            } else {
                AppLogger.log(AppUtils.logger, "CARD_ACTION", "DISABLE CLICK")
                fragment.cardScroller.isUserInputEnabled = false
                fragment.buttonBalance.isClickable = false
            }
        } catch (_: Exception) {
        }
        // This runs even when the try failed, so the NFC state always follows the action state.
        fragment.setNfcState(actionState)
    }

    private fun onBalanceDispatched(value: Any?) {
        // This mirrors onBalanceUpdated but leaves actionEvent as it is.
        val event = value as CardActionEvent? ?: return
        val fragment = fragment
        (fragment.requireParentFragment() as TransportCardFragment).hideLoader()
        (fragment.requireActivity() as NewMainActivity).refreshHome()
        (fragment.requireParentFragment() as TransportCardFragment).handleError(event.error)
    }

    private fun onRefreshRequested(value: Any?) {
        // When true, the card data is refreshed first and then loaded again as a retry; false does
        // nothing.
        if (value as Boolean) {
            (fragment.requireParentFragment() as TransportCardFragment).refreshCardData()
            (fragment.requireParentFragment() as TransportCardFragment).loadCardData(
                isRetry = true
            )
        }
    }
}
