/*
 * Routes updates from many LiveData sources of a VirtualCardFragment into that fragment, its view
 * models and its host FastPayActivity. One observer class serves every source; the caseId given at
 * construction picks the branch, and the untyped value is cast to whatever that branch expects.
 * Some branches drive navigation and error display on the activity, and some fill
 * sharedCardInfoViewModel. Most of the rest rebuild the card carousel adapter from the current
 * snapshots of all virtualCardViewModel LiveData, so the carousel reflects whichever of them
 * changed last. The fragment must be attached, since most branches cast host.activity or
 * requireActivity() to FastPayActivity.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.card.sync.SyncListener
import app.core.AppHelper
import app.events.CardActionEvent
import app.main.SharedCardIssueFragment
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.api.models.card.CardCheckResult
import ru.cyvezo.transport.api.models.card.CardIssueOperation
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

/**
 * An instance must be registered on a LiveData whose value type matches its caseId, because the
 * casts are unchecked. Any caseId outside 0 to 16 falls to the last branch and is read as a
 * Boolean.
 */
class VirtualCardObserver2(val fragment : VirtualCardFragment, val caseId: Int) : Observer<Any?>
{
    /**
     * LiveData calls observers on the main thread, so every branch may touch views and fragment
     * transactions directly.
     */
    override fun onChanged(value: Any?)
    {
        // A local alias, so all branches read the one fragment passed at construction.
        val host = fragment
        when(caseId)
        {
            0 ->
            {
                // A non-null Boolean is expected here; a null value fails the cast, and only true
                // starts the flow.
                if(value as Boolean) {
                    (host.activity as FastPayActivity).setBackVisible(false)
                    // The flags and the code 27 are passed to startFlow exactly as given;
                    // host.activity can be null once the fragment is detached, and the cast then
                    // fails.
                    FastPayActivity.startFlow(host.activity as FastPayActivity, false, true, false, 27)
                }
            }
            1 ->
            {
                // A null operation leaves the screen as it is, so clearing the source LiveData
                // does not navigate.
                val operation = value as CardIssueOperation?
                if(operation != null)
                {
                    Logger2.log(AppUtils.logger, "PAY ISSUE", "operation created")

                    // The operation goes into the shared view model before the issue fragment is
                    // created, so it is already stored when that fragment is added.
                    host.sharedVirtualCardIssueViewModel.setIssueOperation(operation)
                    // переход после выпуска (добавления) карты
                    (host.requireActivity() as FastPayActivity).setBackVisible(false)
                    (host.requireActivity() as FastPayActivity).also {
                        Logger2.log(AppUtils.logger, "PAY ISSUE", "go to virt issue fragment")
                        it.blueBG.visibility = View.GONE
                        it.hideKeypad()
                        // The field is assigned before the transaction, which is what lets the
                        // non-null assertion in add() below hold.
                        it.pinpadHostFragment = SharedCardIssueFragment(null)
                        // add rather than replace keeps this fragment in the container under the
                        // new one, and the tag lets the issue fragment be looked up later.
                        it.supportFragmentManager.beginTransaction().run {
                            setCustomAnimations(R.anim.anim_from_right, R.anim.anim_to_right)
                            add(R.id.fragmentContainer, it.pinpadHostFragment!!, "virtual_card_issue_fragment")
                            commit()
                        }
                    }
                }
            }
            2 ->
            {
                // The value is stored as the card info of the shared view model, and null is
                // ignored.
                val cardInfo = value as SyncListener?
                if(cardInfo != null) {
                    // The reset comes first, so fields left over from a previously shown card do
                    // not mix with the new one.
                    host.sharedCardInfoViewModel.reset()
                    host.sharedCardInfoViewModel.cardInfo = cardInfo
                    host.sharedCardInfoViewModel.lastIndex = host.sharedCardInfoViewModel.statusActive
                    // The preferences file is scoped by region group and region code, so each
                    // region keeps its own selected name; mode 0 is private, and a missing key
                    // yields the default "".
                    host.sharedCardInfoViewModel.nameDraft = AppHelper.getContext().getSharedPreferences(
                        SettingsKeys.getRegionalVCardGroupName(SecureSettings.regionGroup, AppState.regionCode), 0
                    ).getString("virtual-card-selected", "")!!
                }
            }
            3 ->
            {
                // Null or empty maps are ignored, so an empty emission does not wipe operations
                // already shown.
                val map = value as HashMap<*, *>?
                if(map?.isNotEmpty() == true) {
                    // The entries are copied into a new HashMap, so later changes to the emitted
                    // map do not reach the view model.
                    host.sharedCardInfoViewModel.operationsMap = HashMap(map)
                }
            }
            4 ->
            {
                val list = value as List<*>?
                if(list != null) {
                    // The loading flag follows whether the list has items: a list of 2 sets true
                    // and an empty list sets false. A null list leaves the flag unchanged.
                    host.sharedCardInfoViewModel.isLoading = list.isNotEmpty()
                }
            }
            5 ->
            {
                // True hides the back button. False resets the virtual card only on a standalone
                // launch: not launched from a card, dialogs not skipped, and no initial card id.
                if(value as Boolean) {
                    (host.activity as FastPayActivity).setBackVisible(false)
                } else if(!host.launchedFromCard && !host.skipDialogs && host.initialCardId.isNullOrEmpty()) {
                    (host.activity as FastPayActivity).resetVirtualCard()
                }
            }
            6 ->
            {
                // These are check results keyed by card; an empty or null map neither updates nor
                // navigates.
                val map = value as HashMap<String, CardCheckResult>?
                if(map?.isNotEmpty() == true) {
                    // Favorites come from another LiveData and fall back to an empty list when it
                    // has no value yet.
                    host.sharedCardInfoViewModel.setCardInfo(map, host.favoriteCardsViewModel.cardMessage.value as List<FavoriteCardItem>? ?: emptyList())
                    host.sharedCardInfoViewModel.updateVisualInfo(
                        try {
                            // Only the first entry's number is used, and HashMap iteration order
                            // is unspecified, so with several entries which number wins is not
                            // fixed.
                            val number = map.entries.first().value.state.number
                            Logger2.log(AppUtils.logger, "CARD_VISUAL NUMBER", number)
                            Logger2.log(AppUtils.logger, "CARD_VISUAL NUMBER", host.virtualCardViewModel.visualInfos.value?.keys?.joinToString("|") ?: "NULL")

                            val number1 = host.virtualCardViewModel.visualInfos.value?.get(number)?.name ?: "NULL"
                            Logger2.log(AppUtils.logger, "CARD_VISUAL NUMBER", number1)

                            // The card id is found by matching card numbers, and the visual info
                            // is then looked up by that id; with no match the blank ("", 0) is
                            // used.
                            val cardId = host.virtualCardViewModel.cards.value?.entries?.find { it.value.number == number}?.key
                            val visualFound = cardId?.let { host.virtualCardViewModel.visualInfos.value?.get(it) } ?: VirtualCardVisualInfo("", 0)
                            // A visual without a name borrows the profile name reached through the
                            // card's color id and keeps its own color. For example, ("", 5) with a
                            // color id whose profile is named "Blue" becomes ("Blue", 5).
                            if(visualFound.name.isNullOrEmpty()){
                                val colorId = cardId?.let { host.virtualCardViewModel.colorIds.value?.get(it) }
                                val name = colorId?.let { host.virtualCardViewModel.profilesById.value?.get(it) }?.name ?: ""
                                VirtualCardVisualInfo(name, visualFound.color)
                            }
                            else {
                                visualFound
                            }

                        } catch (_: Exception) {
                            // Any failure while resolving, such as a null card state, falls back
                            // to a blank visual, so the balance screen below still opens.
                            VirtualCardVisualInfo("", 0)
                         },
                        host.requireContext())
                    Logger2.log(AppUtils.logger, "NFC_CARD", "GO TO BALANCE")
                    (host.activity as FastPayActivity).openCardScreen(false)
                }
            }
            7 ->
            {
                // A null state is ignored entirely, including the setNfcState call below.
                val nfcState = value as Int?
                if(nfcState != null) {
                    try {
                        Logger2.log(AppUtils.logger, "CARD_ACTION", nfcState.toString())
                        // State 0 and the view, success and fail states count as resting. Any
                        // other value is treated as an operation in progress and locks carousel
                        // swipes and the balance button. For example, host.viewSuccessState
                        // re-enables both, and a state outside these four disables them.
                        if (nfcState != 0 && nfcState != host.viewCloneState
                            && nfcState != host.viewSuccessState && nfcState != host.viewFailState) {
                            Logger2.log(AppUtils.logger, "CARD_ACTION", "DISABLE CLICK")
                            host.cardScroller.isUserInputEnabled = false
                            host.buttonBalance.isClickable = false
                        } else {
                            Logger2.log(AppUtils.logger, "CARD_ACTION", "ENABLE CLICK")
                            host.cardScroller.isUserInputEnabled = true
                            host.buttonBalance.isClickable = true
                        }
                    } catch (_: Exception) {}

                    // This runs after the try block, so the fragment gets the new state even when
                    // toggling the views threw.
                    host.setNfcState(nfcState)
                }
            }
            8 ->
            {
                val event = value as CardActionEvent?
                if(event != null) {
                    (host.activity as FastPayActivity).resetVirtualCard()
                    (host.requireActivity() as FastPayActivity).resetVirtualCard()
                    // Unlike the next branch, this branch also clears the pending operation, so
                    // nothing is left to resume after the error.
                    host.virtualCardViewModel.pendingOperation.value = null
                    (host.activity as FastPayActivity).showError(event.message)
                }
            }
            9 ->
            {
                // This is the same error path as the previous branch, but the pending operation is
                // kept.
                val event = value as CardActionEvent?
                if(event != null) {
                    (host.activity as FastPayActivity).resetVirtualCard()
                    (host.requireActivity() as FastPayActivity).resetVirtualCard()
                    (host.activity as FastPayActivity).showError(event.message)
                }
            }
            10 -> {
                // The list must be non-null, and pendingRestore records whether any items are
                // waiting.
                val list = value as List<*>?
                host.pendingRestore = list!!.isNotEmpty()
                try {
                    // The warning changes only while the carousel shows the page keyed "new" and a
                    // restore is pending; otherwise the panel is left as it is.
                    if (host.virtualCardAdapter.getCardKey(host.cardScroller.currentItem) == "new" && host.pendingRestore) {
                        host.warningContainer?.visibility = View.GONE
                        host.warningState = PanelState.HIDE
                        host.buttonBalance.setBackgroundResource(R.drawable.btn_send_money)
                        host.buttonBalance.text = host.getString(R.string.card_get_ballance)
                        host.buttonWarning.setBackgroundResource(R.drawable.btn_send_money)
                        host.buttonWarning.text = host.getString(R.string.card_get_ballance)
                        // The warning button is shown only when maps are enabled in App.
                        host.buttonWarning.visibility = if(App.mapEnabled) View.VISIBLE else View.GONE
                        host.warningMessageText.text = host.getString(R.string.card_warning_pending_activate)
                        // The panel slides up after its texts and backgrounds are set, so it
                        // appears already filled.
                        host.slideUpWarning()
                    }
                } catch (_: Exception){ }
            }
            11 -> {
                // The emitted map is not read; it only triggers a rebuild from the current
                // snapshots of all card LiveData.
                val map = value as HashMap<*,*>?
                try {
                    val initialId = host.initialCardId
                    if (!initialId.isNullOrEmpty()) {
                        // An initial card id marks the fragment as having multiple cards before
                        // the adapter updates.
                        host.hasMultipleCards = true
                    }
                    // Each source missing a value is passed as an empty map or list, and any
                    // exception is swallowed, so a partial load leaves the carousel as it was
                    // instead of crashing.
                    host.virtualCardAdapter.updateCards(
                        host.virtualCardViewModel.visualInfos.value ?: HashMap(),
                        host.virtualCardViewModel.cards.value ?: HashMap(),
                        host.virtualCardViewModel.cardStates.value ?: HashMap(),
                        host.virtualCardViewModel.persoDetails.value ?: HashMap(),
                        host.virtualCardViewModel.persoImages.value ?: HashMap(),
                        host.virtualCardViewModel.persoPhotos.value ?: HashMap(),
                        host.virtualCardViewModel.profilesById.value ?: HashMap(),
                        host.virtualCardViewModel.colorIds.value ?: HashMap(),
                        host.virtualCardViewModel.cardList.value ?: emptyList(),
                        host.virtualCardViewModel.pendingCards.value?.isNotEmpty() ?: false
                    )
                } catch (_: Exception) { }
            }
            12 -> {
                // This branch passes the emitted map itself as the visuals instead of reading
                // visualInfos.value. A null map fails the assertion inside the try, so that update
                // is skipped.
                val map = value as HashMap<String, VirtualCardVisualInfo>?
                try {
                    val initialId = host.initialCardId
                    if (!initialId.isNullOrEmpty()) {
                        host.hasMultipleCards = true
                    }
                    Logger2.log(AppUtils.logger, "VIR_POS", "NEW VISUAL")
                    host.virtualCardAdapter.updateCards(
                        map!!,
                        host.virtualCardViewModel.cards.value ?: HashMap(),
                        host.virtualCardViewModel.cardStates.value ?: HashMap(),
                        host.virtualCardViewModel.persoDetails.value ?: HashMap(),
                        host.virtualCardViewModel.persoImages.value ?: HashMap(),
                        host.virtualCardViewModel.persoPhotos.value ?: HashMap(),
                        host.virtualCardViewModel.profilesById.value ?: HashMap(),
                        host.virtualCardViewModel.colorIds.value ?: HashMap(),
                        host.virtualCardViewModel.cardList.value ?: emptyList(),
                        host.virtualCardViewModel.pendingCards.value?.isNotEmpty() ?: false
                    )
                } catch (_: Exception) { }
            }
            13 -> {
                // This rebuild matches the card-list branches: the value only triggers it, and
                // every argument is read from the view model.
                val map = value as HashMap<*,*>?
                try {
                    val initialId = host.initialCardId
                    if (!initialId.isNullOrEmpty()) {
                        host.hasMultipleCards = true
                    }
                    host.virtualCardAdapter.updateCards(
                        host.virtualCardViewModel.visualInfos.value ?: HashMap(),
                        host.virtualCardViewModel.cards.value ?: HashMap(),
                        host.virtualCardViewModel.cardStates.value ?: HashMap(),
                        host.virtualCardViewModel.persoDetails.value ?: HashMap(),
                        host.virtualCardViewModel.persoImages.value ?: HashMap(),
                        host.virtualCardViewModel.persoPhotos.value ?: HashMap(),
                        host.virtualCardViewModel.profilesById.value ?: HashMap(),
                        host.virtualCardViewModel.colorIds.value ?: HashMap(),
                        host.virtualCardViewModel.cardList.value ?: emptyList(),
                        host.virtualCardViewModel.pendingCards.value?.isNotEmpty() ?: false
                    )
                } catch (_: Exception) { }
            }
            14 -> {
                // The list value only triggers this rebuild; the pending flag passed last is true
                // when pendingCards has any items.
                val list = value as List<*>?
                try {
                    val initialId = host.initialCardId
                    if (!initialId.isNullOrEmpty()) {
                        host.hasMultipleCards = true
                    }
                    host.virtualCardAdapter.updateCards(
                        host.virtualCardViewModel.visualInfos.value ?: HashMap(),
                        host.virtualCardViewModel.cards.value ?: HashMap(),
                        host.virtualCardViewModel.cardStates.value ?: HashMap(),
                        host.virtualCardViewModel.persoDetails.value ?: HashMap(),
                        host.virtualCardViewModel.persoImages.value ?: HashMap(),
                        host.virtualCardViewModel.persoPhotos.value ?: HashMap(),
                        host.virtualCardViewModel.profilesById.value ?: HashMap(),
                        host.virtualCardViewModel.colorIds.value ?: HashMap(),
                        host.virtualCardViewModel.cardList.value ?: emptyList(),
                        host.virtualCardViewModel.pendingCards.value?.isNotEmpty() ?: false
                    )
                } catch (_: Exception) { }
            }
            15 -> {
                // Emissions of new personalization photos rebuild the carousel the same way, with
                // a log line to mark them.
                val map = value as HashMap<*,*>?
                try {
                    val initialId = host.initialCardId
                    if (!initialId.isNullOrEmpty()) {
                        host.hasMultipleCards = true
                    }
                    Logger2.log(AppUtils.logger, "VIR_POS", "NEW PERSO PHOTO")
                    host.virtualCardAdapter.updateCards(
                        host.virtualCardViewModel.visualInfos.value ?: HashMap(),
                        host.virtualCardViewModel.cards.value ?: HashMap(),
                        host.virtualCardViewModel.cardStates.value ?: HashMap(),
                        host.virtualCardViewModel.persoDetails.value ?: HashMap(),
                        host.virtualCardViewModel.persoImages.value ?: HashMap(),
                        host.virtualCardViewModel.persoPhotos.value ?: HashMap(),
                        host.virtualCardViewModel.profilesById.value ?: HashMap(),
                        host.virtualCardViewModel.colorIds.value ?: HashMap(),
                        host.virtualCardViewModel.cardList.value ?: emptyList(),
                        host.virtualCardViewModel.pendingCards.value?.isNotEmpty() ?: false
                    )
                } catch (_: Exception) { }
            }
            16 -> {
                // Emissions of new personalization details rebuild the carousel the same way as
                // the branches above.
                val map = value as HashMap<*,*>?
                try {
                    val initialId = host.initialCardId
                    if (!initialId.isNullOrEmpty()) {
                        host.hasMultipleCards = true
                    }
                    Logger2.log(AppUtils.logger, "VIR_POS", "NEW PERSO INFO")
                    host.virtualCardAdapter.updateCards(
                        host.virtualCardViewModel.visualInfos.value ?: HashMap(),
                        host.virtualCardViewModel.cards.value ?: HashMap(),
                        host.virtualCardViewModel.cardStates.value ?: HashMap(),
                        host.virtualCardViewModel.persoDetails.value ?: HashMap(),
                        host.virtualCardViewModel.persoImages.value ?: HashMap(),
                        host.virtualCardViewModel.persoPhotos.value ?: HashMap(),
                        host.virtualCardViewModel.profilesById.value ?: HashMap(),
                        host.virtualCardViewModel.colorIds.value ?: HashMap(),
                        host.virtualCardViewModel.cardList.value ?: emptyList(),
                        host.virtualCardViewModel.pendingCards.value?.isNotEmpty() ?: false
                    )
                } catch (_: Exception) { }
            }
            else ->
            {
                // True starts the setup in the fragment's lifecycleScope, which cancels it when
                // the fragment's lifecycle is destroyed; false does nothing.
                if(value as Boolean) host.lifecycleScope.launch { VirtualCardSetupCoroutine(host).setup() }
            }
        }
    }
}
