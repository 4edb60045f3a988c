/*
 * Routes LiveData emissions for the home screen's ticket, payment, virtual-card and loading state
 * into UI actions on the owning HomeFragment and its NewMainActivity. The same observer class is
 * created once per observed value, and the integer kind fixed at construction picks the branch of
 * onChanged that casts and handles the emitted object. Branches read and write the fragment's view
 * models, views and bottom sheets directly. Several branches reset view model values after
 * handling them so the same event is not acted on twice. Most branches call requireActivity, which
 * throws if the fragment is detached, so emissions should only arrive while it is attached.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.CardAmountFormatter
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import app.core.AppHelper
import a.CoroutineLauncher
import app.events.CardActionEvent
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel
import ru.cyvezo.transport.api.models.card.CardIssueOperation
import ru.cyvezo.transport.api.models.card.CardListItem
import kotlinx.coroutines.launch
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardColor
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo

/**
 * LiveData observer for [HomeFragment]; [kind] selects which observed value is handled.
 */
class VirtualCardObserver3(fragment: HomeFragment, i: Int) : Observer<Any?> {
    /**
     * Fragment whose views, sheets and view models every branch reads or changes.
     */
    private val fragment: HomeFragment
    /**
     * Branch selector: 0 to 15 pick a dedicated branch, and any other value falls into the else
     * branch.
     */
    private val kind: Int
    init {
        this.fragment = fragment
        this.kind = i
    }

    /**
     * Each branch casts obj to the type its LiveData carries, so a value of another type throws
     * ClassCastException. Non-null casts in kinds 1, 12, 13, 15 and else also throw when obj is
     * null.
     */
    override fun onChanged(obj: Any?) {
        // Shared empty fallback, used when no saved user-card set exists in kind 5 and when card
        // order is null in kinds 7 to 10.
        val emptyList = emptyList<CardListItem>()
        when (this.kind) {
            0 -> {
                // A null event is ignored. A non-null one refreshes home, shows its error, then
                // clears the ticket error and selection.
                val ticketActionEvent = obj as CardActionEvent?
                ticketActionEvent?.let {
                    (fragment.requireActivity() as NewMainActivity).refreshHome()
                    (fragment.requireActivity() as NewMainActivity).showError(it.error)
                    // Both resets run after the error is shown, leaving the ticket view model with
                    // an empty error and no selected ticket.
                    fragment.ticketViewModel.errorMessage.setValue("")
                    fragment.ticketViewModel.selectedTicket.setValue(null)
                    return
                }
                return
            }
            1 -> {
                val str = obj as String
                // Only a non-empty URL is opened, and only while the pay sheet is not visible. A
                // null mPaySheet counts as not visible because of the != true comparison.
                if (str.length > 0 && fragment.mPaySheet?.isVisible != true) {
                    try {
                        // A failure while dismissing the ticket sheet is swallowed so the URL
                        // below still opens.
                        fragment.mTicketPaySheet?.dismiss()
                    } catch (unused: Exception) {
                    }
                    // After the URL is opened, the ticket error and selection are cleared as in
                    // kind 0.
                    fragment.openTicketUrl(str)
                    fragment.ticketViewModel.errorMessage.setValue("")
                    fragment.ticketViewModel.selectedTicket.setValue(null)
                    return
                }
                return
            }
            2 -> {
                // Null is ignored. An empty string shows an error snackbar, and any other string
                // opens the URL. In both cases the ticket sheet is dismissed first, and nothing
                // happens while the pay sheet is visible.
                val str2 = obj as String?
                if (str2 != null && fragment.mPaySheet?.isVisible != true) {
                    try {
                        fragment.mTicketPaySheet?.dismiss()
                    } catch (unused2: Exception) {
                    }
                    if (str2.length == 0) {
                        // Starts at -1 and keeps it if the features object is null (the !! throw
                        // is caught) or its ticketTime is null. For example, a null ticketTime
                        // formats -1 into the message.
                        var ticketTime = -1
                        try {
                            ticketTime = FeatureFlags.getFeatures2()!!.ticketTime ?: -1
                        } catch (unused3: Exception) {
                        }
                        (fragment.activity as BaseActivity).showSnackbar(0, String.format(fragment.getString(R.string.qrcode_error_empty_url), CardAmountFormatter.formatTicketTime(fragment.requireActivity(), ticketTime)))
                        return
                    } else {
                        fragment.openTicketUrl(str2)
                        return
                    }
                }
                return
            }
            3 -> {
                // A null action code is ignored. Otherwise the code is logged and decides whether
                // the card pager accepts swipes.
                val num = obj as Int?
                if (num != null) {
                    try {
                        Logger2.log(AppUtils.logger, "CARD_ACTION", num.toString())
                        // Swiping between cards stays enabled only for these actions
                        when (num) {
                            // For example, code 0 enables input. Any code not equal to 0 or to one
                            // of the three fragment values disables it.
                            0, fragment.noSelection, fragment.spanCount, fragment.noValue -> Logger2.log(AppUtils.logger, "CARD_ACTION", "ENABLE CLICK")
                            else -> {
                                Logger2.log(AppUtils.logger, "CARD_ACTION", "DISABLE CLICK")
                                // Returns early so the enabling call below does not undo the
                                // disable.
                                fragment.virtualCardScroller.setUserInputEnabled(false)
                                return
                            }
                        }
                        // Reached only from the enabling branch of the when above.
                        fragment.virtualCardScroller.setUserInputEnabled(true)
                        return
                    } catch (unused4: Exception) {
                    }
                }
                return
            }
            4 -> {
                // A null or false value becomes false. The launch is tied to the fragment's
                // lifecycleScope, so it is cancelled when that lifecycle is destroyed.
                fragment.lifecycleScope.launch { navigateHome(obj as Boolean? == true, fragment) }
                return
            }
            5 -> {
                // Acts only on a non-empty list and when card mode 2 is allowed. All preferences
                // below live in a group named by the current region group and region code.
                val collection = obj as List<*>?
                if (collection != null && !collection.isEmpty() && FeatureFlags.canUseCardMode2()) {
                    // Once virtual-card-show-restore is true in this region's group, later
                    // emissions do nothing.
                    val group = SettingsKeys.getRegionalVCardGroupName(SecureSettings.regionGroup, AppState.regionCode)
                    if (!AppHelper.getAppContext().getSharedPreferences(group, 0).getBoolean("virtual-card-show-restore", false)) {
                        val group2 = SettingsKeys.getRegionalVCardGroupName(SecureSettings.regionGroup, AppState.regionCode)
                        var string = AppHelper.getAppContext().getSharedPreferences(group2, 0).getString("virtual-card-user-set", null)
                        // Kotlin's split never returns an empty list, so the list is empty only
                        // when no user set was stored. An empty stored string still yields one
                        // element and takes the else branch.
                        val split = if (string != null) string.split("|") else emptyList
                        if (split.isEmpty()) {
                            try {
                                // Shows the restore sheet when no user set is saved. The
                                // show-restore flag is set only if showing throws, so a successful
                                // show leaves it false and a later emission can show the sheet
                                // again.
                                fragment.mListSheet!!.show(fragment.mFragmentManager, "VirtualCardRestoreBottomSheetMainMessageFragment")
                            } catch (unused5: Exception) {
                                AppHelper.getAppContext().getSharedPreferences(SettingsKeys.getRegionalVCardGroupName(SecureSettings.regionGroup, AppState.regionCode), 0).edit().putBoolean("virtual-card-show-restore", true).commit()
                            }
                            return
                        } else {
                            // A saved user set marks the restore prompt as handled. commit writes
                            // synchronously before returning.
                            AppHelper.getAppContext().getSharedPreferences(SettingsKeys.getRegionalVCardGroupName(SecureSettings.regionGroup, AppState.regionCode), 0).edit().putBoolean("virtual-card-show-restore", true).commit()
                            return
                        }
                    }
                    return
                }
                return
            }
            6 -> {
                val cardIssueOperation = obj as CardIssueOperation?
                if (cardIssueOperation != null) {
                    // The operation is stored in the shared issue view model before the cards
                    // refresh and before navigation, so the next screen can read it.
                    fragment.sharedVirtualCardIssueViewModel.setIssueOperation(cardIssueOperation)
                    (fragment.requireActivity() as NewMainActivity).refreshCards()
                    // Users who already have cards go to the issue screen. Others are sent to the
                    // transport tab instead.
                    if (fragment.virtualCardViewModel.hasUserCards()) {
                        NewMainActivity.showVirtualCardIssue(fragment.requireActivity() as NewMainActivity)
                        return
                    } else {
                        NewMainActivity.selectTransportTab(15, null, null, fragment.requireActivity() as NewMainActivity, false)
                        return
                    }
                }
                return
            }
            7 -> {
                val data = obj as HashMap<*, *>?
                try {
                    // Rebuilds the adapter from the view model's current values, with each null
                    // replaced by an empty map or list. The last argument is true when any card
                    // operations are pending. Any exception is caught and discarded.
                    fragment.virtualCardAdapter.updateData(
                        fragment.virtualCardViewModel.virtualCards.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardBalances.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardTickets.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardStatuses.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardLimits.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardTariffs.value as HashMap<Int?, CardColor?>? ?: HashMap(),
                        fragment.virtualCardViewModel.cardPasses.value as HashMap<Int?, CardProfile?>? ?: HashMap(),
                        fragment.virtualCardViewModel.cardExtras.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardOrder.value ?: emptyList,
                        !(fragment.virtualCardViewModel.cardOperations.value as Collection<*>?).isNullOrEmpty()
                    )
                } catch (unused6: Exception) {
                }
                return
            }
            8 -> {
                val data2 = obj as HashMap<*, *>?
                try {
                    // Same rebuild as kind 7, from the view model's current values.
                    fragment.virtualCardAdapter.updateData(
                        fragment.virtualCardViewModel.virtualCards.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardBalances.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardTickets.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardStatuses.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardLimits.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardTariffs.value as HashMap<Int?, CardColor?>? ?: HashMap(),
                        fragment.virtualCardViewModel.cardPasses.value as HashMap<Int?, CardProfile?>? ?: HashMap(),
                        fragment.virtualCardViewModel.cardExtras.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardOrder.value ?: emptyList,
                        !(fragment.virtualCardViewModel.cardOperations.value as Collection<*>?).isNullOrEmpty()
                    )
                } catch (unused7: Exception) {
                }
                return
            }
            9 -> {
                val data3 = obj as List<*>?
                try {
                    // Same rebuild as kind 7, from the view model's current values.
                    fragment.virtualCardAdapter.updateData(
                        fragment.virtualCardViewModel.virtualCards.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardBalances.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardTickets.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardStatuses.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardLimits.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardTariffs.value as HashMap<Int?, CardColor?>? ?: HashMap(),
                        fragment.virtualCardViewModel.cardPasses.value as HashMap<Int?, CardProfile?>? ?: HashMap(),
                        fragment.virtualCardViewModel.cardExtras.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardOrder.value ?: emptyList,
                        !(fragment.virtualCardViewModel.cardOperations.value as Collection<*>?).isNullOrEmpty()
                    )
                } catch (unused8: Exception) {
                }
                return
            }
            10 -> {
                val data4 = obj as HashMap<String, VirtualCardVisualInfo>?
                try {
                    // Passes the emitted visuals map instead of the view model's virtualCards
                    // value. A null emission fails at the !! and is swallowed, so no update is
                    // made.
                    fragment.virtualCardAdapter.updateData(
                        data4!!,
                        fragment.virtualCardViewModel.cardBalances.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardTickets.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardStatuses.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardLimits.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardTariffs.value as HashMap<Int?, CardColor?>? ?: HashMap(),
                        fragment.virtualCardViewModel.cardPasses.value as HashMap<Int?, CardProfile?>? ?: HashMap(),
                        fragment.virtualCardViewModel.cardExtras.value ?: HashMap(),
                        fragment.virtualCardViewModel.cardOrder.value ?: emptyList,
                        !(fragment.virtualCardViewModel.cardOperations.value as Collection<*>?).isNullOrEmpty()
                    )
                } catch (unused9: Exception) {
                }
                return
            }
            11 -> {
                val ticketActionEvent2 = obj as CardActionEvent?
                ticketActionEvent2?.let {
                    (fragment.requireActivity() as NewMainActivity).refreshHome()
                    // The event is cleared before the error is shown, unlike kind 0, which resets
                    // ticket state after showing it.
                    fragment.virtualCardViewModel.cardActionEvent.value = null
                    (fragment.requireActivity() as NewMainActivity).showError(it.error)
                    return
                }
                return
            }
            12 -> {
                if (obj as Boolean) {
                    // True shows the waiting-operation banner, and false removes it from layout
                    // with GONE rather than hiding it.
                    fragment.waitingOperationNotificationContainer.setVisibility(View.VISIBLE)
                    return
                } else {
                    fragment.waitingOperationNotificationContainer.setVisibility(View.GONE)
                    return
                }
            }
            // The home content is set up only once no section is still loading
            13 -> {
                var bool = obj as Boolean
                // For example, if obj is false but banners are still loading, only the cards are
                // refreshed. When obj, banners and news are all false, news, banners and cards are
                // set up, then home is refreshed.
                if (bool || fragment.bannersViewModel.isLoading.getValue() == true || fragment.newsViewModel.isLoading.getValue() == true) {
                    (fragment.getActivity() as NewMainActivity).refreshCards()
                    return
                } else {
                    fragment.setupNews()
                    fragment.setupBanners()
                    fragment.setupVirtualCards()
                    (fragment.getActivity() as NewMainActivity).refreshHome()
                    return
                }
            }
            14 -> {
                // A null text clears the label, since TextView shows null as empty.
                fragment.waitingOperationNotificationText.setText(obj as String?)
                return
            }
            15 -> {
                var bool = obj as Boolean
                // Same gate as kind 13, but checks news and virtual-card loading alongside obj.
                // Whichever section finishes last triggers the full setup.
                if (bool || fragment.newsViewModel.isLoading.getValue() == true || fragment.virtualCardViewModel.loading.getValue() == true) {
                    (fragment.getActivity() as NewMainActivity).refreshCards()
                    return
                } else {
                    fragment.setupNews()
                    fragment.setupBanners()
                    fragment.setupVirtualCards()
                    (fragment.getActivity() as NewMainActivity).refreshHome()
                    return
                }
            }
            else -> {
                // Covers any kind other than 0 to 15. It checks banner and virtual-card loading
                // alongside obj, with the same setup and refresh as kind 13.
                var bool = obj as Boolean
                if (bool || fragment.bannersViewModel.isLoading.getValue() == true || fragment.virtualCardViewModel.loading.getValue() == true) {
                    (fragment.getActivity() as NewMainActivity).refreshCards()
                    return
                } else {
                    fragment.setupNews()
                    fragment.setupBanners()
                    fragment.setupVirtualCards()
                    (fragment.getActivity() as NewMainActivity).refreshHome()
                    return
                }
            }
        }
    }
}
