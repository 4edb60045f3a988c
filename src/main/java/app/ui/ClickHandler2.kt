/*
 * Routes clicks from many screens through one View.OnClickListener. The constructor stores an
 * integer kind and two untyped slots, receiver and argument, and onClick switches on kind and
 * casts the slots to the types that branch expects. Kinds 0 to 7 act on fragments, sheets,
 * snackbars and dialogs: opening operations or card lists, submitting a card number, choosing a
 * payment method, asking for a review, resetting a PIN. Most higher kinds find the clicked row's
 * item in a list adapter and pass it to that adapter's callback. Each kind must be paired with
 * matching objects, because a wrong pairing only fails with a ClassCastException when the click
 * happens.
 */
package app.ui

import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.cardlist.BannerViewHolder
import app.cardlist.ButtonViewHolder
import app.cardlist.CardInfoHolder
import app.cardlist.CardSelectorAdapter
import app.cardlist.CardViewHolder
import app.cardlist.CategoryViewHolder
import app.cardlist.CheckableItemHolder
import app.cardlist.CheckableTextHolder
import app.cardlist.DetailViewHolder
import app.cardlist.FavoriteCardsAdapter
import app.cardlist.FeedbackCardAdapter
import app.cardlist.FeedbackCardHolder
import app.cardlist.MainListAdapter
import app.cardlist.MapHolder
import app.cardlist.NewsAdapter
import app.cardlist.NewsFeedAdapter
import app.cardlist.NewsItemHolder
import app.cardlist.NewsViewHolder
import app.cardlist.OperationHolder
import app.cardlist.OperationsAdapter2
import app.cardlist.OperationsAdapter
import app.cardlist.PaymethodHolder
import app.cardlist.SelectionAdapter
import app.cardlist.SelectionAdapter2
import app.cardlist.SelectionViewHolder
import app.cardlist.ServiceAdapter
import app.cardlist.TripAdapter
import app.cardlist.VirtualCardAdapter
import a.CoroutineLauncher
import app.tasks.TaskBuilder
import app.main.openOperation
import app.main.PinFragment
import app.main.TransportCardFragment
import app.review.BindReviewSuspendLambda
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.api.models.feedback.FeedbackCardItem
import ru.cyvezo.transport.api.models.news.NewsInfo
import ru.cyvezo.transport.api.models.operation.OperationItem
import ru.cyvezo.transport.api.models.service.ServiceItem
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.R

// One listener for many views; kind selects the action performed on click.
class ClickHandler2 : View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 23 have their own branches, and any other value
     * falls through to the virtual card branch.
     */
    val kind: Int
    /**
     * Which slot holds what depends on kind. Usually receiver holds the fragment or adapter being
     * acted on and argument holds the item or view holder, but kinds 0 and 2 keep the id in
     * receiver and the fragment in argument, and kind 22 keeps the holder in receiver and the
     * adapter in argument.
     */
    val receiver: Any?
    val argument: Any?

    constructor(kind: Int, receiver: Any?, argument: Any?) {
        this.kind = kind
        this.receiver = receiver
        this.argument = argument
    }

    /**
     * Builds a kind 2 handler. The fragment goes into argument and the nullable id into receiver,
     * which are the slots case 2 reads.
     */
    constructor(fragment: HomeFragment, id: Int?) {
        this.kind = 2
        this.argument = fragment
        this.receiver = id
    }

    override fun onClick(view: View) {
        when (this.kind) {
            0 -> {
                val id = receiver as Int?
                val fragment = argument as NfcCardFragment
                // A non-null id opens that operation with true; without an id the card list opens
                // instead. Case 2 does the same but passes false.
                if (id != null) {
                    val activity = fragment.activity as NewMainActivity
                    // The coroutine runs in the activity's lifecycleScope, so it is cancelled if
                    // the activity is destroyed first.
                    activity.lifecycleScope.launch { activity.openOperation(id, true) }
                } else {
                    (fragment.activity as NewMainActivity).openCardList()
                }
                return
            }
            1 -> {
                val fragment = receiver as CardNumberFragment
                val item = argument as FavoriteCardItem?
                try {
                    // pendingFlag is raised before any work and lowered only when something in
                    // this block throws, for example a null item or a parent that is not a
                    // TransportCardFragment.
                    fragment.pendingFlag = true
                    val parent = fragment.requireParentFragment() as TransportCardFragment
                    // When the parent card is locked, nothing happens beyond setting the flag.
                    if (!parent.isCardLocked) {
                        try {
                            // Hiding the keyboard is best effort. If no view has focus,
                            // currentFocus!! throws and the inner catch skips the hide without
                            // stopping the submission.
                            val manager = fragment.requireActivity().getSystemService("input_method") as InputMethodManager
                            val currentFocus = fragment.requireActivity().getCurrentFocus()
                            manager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                        } catch (e: java.lang.Exception) {
                        }
                        fragment.sharedModel.reset()
                        // A card with an OK status and a non-empty virtual id is activated as a
                        // virtual card. Every other case, including an empty id string, submits
                        // the plain number with 0 and null.
                        if (fragment.virtualModel.isCardStatusOk(item!!.number)) {
                            val virtualId = fragment.virtualModel.getVirtualIdByNumber(item.number)
                            if (virtualId == null || virtualId.length == 0) {
                                fragment.cardNumberModel.submitCard(0, item.number, null)
                            } else {
                                fragment.virtualModel.activateCard(fragment.requireActivity(), virtualId)
                            }
                        } else {
                            fragment.cardNumberModel.submitCard(0, item.number, null)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    fragment.pendingFlag = false
                }
                return
            }
            2 -> {
                val cardModeEnabled = FeatureFlags.isCardModeEnabled()
                val fragment = argument as HomeFragment
                // With card mode on, the click always selects the transport card and the id is
                // ignored; otherwise it behaves like case 0.
                if (cardModeEnabled) {
                    (fragment.activity as NewMainActivity).selectTransportCard()
                    return
                }
                val id = receiver as Int?
                if (id != null) {
                    val activity = fragment.activity as NewMainActivity
                    activity.lifecycleScope.launch { activity.openOperation(id, false) }
                } else {
                    (fragment.activity as NewMainActivity).openCardList()
                }
                return
            }
            3 -> {
                val appVisible = App.appVisible
                val fragment = receiver as OperationDetailFragment
                // The host activity is cast differently per branch. While the app is visible it
                // must be a FastPayActivity, which returns to its main flow; otherwise it must be
                // a NewMainActivity.
                if (appVisible) {
                    (fragment.activity as FastPayActivity).showMainFlow(false)
                    return
                }
                // Operations with mode 2 open transport tab 15; all others select the transport
                // card.
                if ((argument as OperationItem).mode == 2) {
                    NewMainActivity.selectTransportTab(15, null, null, fragment.activity as NewMainActivity, false)
                    return
                }
                (fragment.activity as NewMainActivity).selectTransportCard()
                return
            }
            4 -> {
                val sheet = receiver as VirtualCardContinueBottomSheet
                val sharedViewModel = sheet.sharedViewModel
                val virtualCardViewModel = sheet.viewModel
                val profile = argument as CardProfile?
                sharedViewModel.selectedProfileId = virtualCardViewModel.getExtendPrice(profile?.id ?: 0)
                // A positive price takes the paid extension path. A zero or negative price skips
                // to the free issue at the end of this branch.
                if (sheet.viewModel.getExtendPrice(profile?.id ?: 0) > 0) {
                    // Visibility 4 is INVISIBLE and 0 is VISIBLE, so the price text keeps its
                    // space while the payment method block appears.
                    sheet.priceDescriptionContainer.setVisibility(4)
                    sheet.paymethodDescriptionContainer.setVisibility(0)
                    // When both methods are available the user must pick one, so the main button
                    // is hidden and each method card gets its own listener, 0 for sbp and 1 for
                    // bank card.
                    if (FeatureFlags.isBankCardPayAvailable() && FeatureFlags.isSbpPayAvailable()) {
                        sheet.button.setVisibility(4)
                        sheet.sbpPaymethod.setOnClickListener(PaymethodClickListener(sheet, 0))
                        sheet.bankCardPaymethod.setOnClickListener(PaymethodClickListener(sheet, 1))
                    } else {
                        // With only one method available it is preselected: color type 1 and a
                        // highlight for sbp, or color type 0 for bank card. If neither is
                        // available nothing is highlighted, but the button is still shown.
                        if (FeatureFlags.isSbpPayAvailable()) {
                            sheet.sharedViewModel.setColorType(1)
                            sheet.sbpPaymethod.setCardBackgroundColor(ContextCompat.getColor(sheet.requireActivity(), R.color.paymethod_selected_background))
                            sheet.sbpPaymethod.setForeground(ContextCompat.getDrawable(sheet.requireActivity(), R.drawable.fg_paymethod_selected))
                        } else if (FeatureFlags.isBankCardPayAvailable()) {
                            sheet.sharedViewModel.setColorType(0)
                            sheet.bankCardPaymethod.setCardBackgroundColor(ContextCompat.getColor(sheet.requireActivity(), R.color.paymethod_selected_background))
                            sheet.bankCardPaymethod.setForeground(ContextCompat.getDrawable(sheet.requireActivity(), R.drawable.fg_paymethod_selected))
                        }
                        sheet.button.setVisibility(0)
                    }
                    val button = sheet.button
                    // The price is divided by 100 before formatting: for example 12550 becomes
                    // 125.5f, which priceFormat renders, and then a space and the ruble sign are
                    // appended.
                    button.setText(sheet.getString(R.string.vcard_extend_for) + " " + sheet.priceFormat.format(sheet.viewModel.getExtendPrice(profile?.id ?: 0) / 100.0f) + " \u20bd")
                    sheet.button.setOnClickListener(PaymethodClickListener(sheet, 2))
                    return
                }
                val issueViewModel = sheet.sharedViewModel
                // Free issue uses color type 0 when bank card pay is available and 1 otherwise,
                // set before issueCard runs.
                val paymethod = if (FeatureFlags.isBankCardPayAvailable()) 0 else 1
                issueViewModel.setColorType(paymethod)
                sheet.issueCard()
                return
            }
            // The wrapped action, if one was given, runs before the snackbar is dismissed.
            5 -> {
                (argument as View.OnClickListener?)?.onClick(view)
                (receiver as Snackbar).dismiss()
                return
            }
            6 -> {
                val activity = receiver as NewMainActivity
                // Any exception here, such as a null review manager, is swallowed so the dialog
                // below is still dismissed.
                try {
                    // The prompt is recorded as shown first, so it counts even if the review
                    // request is skipped or fails.
                    AppState.setRateShown(true)
                    // A review is requested only when AppState allows it and the device runs API
                    // 24 or higher.
                    if (AppState.canShowReview() && Build.VERSION.SDK_INT >= 24) {
                        // When App.isRuStore() is true, a task wraps the activity's
                        // ruStoreReviewManager and b is called on it twice; otherwise
                        // reviewManager's flow request reports to activity.listeners.
                        if (App.isRuStore()) {
                            val ruStoreManager = activity.ruStoreReviewManager!!
                            val task = TaskBuilder.create(BindReviewSuspendLambda(ruStoreManager))
                            task.b(activity.listeners, null)
                            task.b(null, ActionDispatcher(19))
                        } else {
                            val reviewManager = activity.reviewManager!!
                            val task = reviewManager.requestReviewFlow()
                            task.addOnCompleteListener(activity.listeners)
                        }
                    }
                } catch (e: java.lang.Exception) {
                }
                (argument as AdBannerDialog).dismiss()
                return
            }
            7 -> {
                // The reset wipes all secure settings, clears the attempt counter, sets pinState
                // to 8900 and then navigates as after an unlock; the dialog is dismissed last.
                SecureSettings.clearAllSettings(false)
                val pinFragment = receiver as PinFragment
                pinFragment.resetAttempts()
                pinFragment.pinState = 8900
                pinFragment.navigateAfterUnlock()
                (argument as AdBannerDialog).dismiss()
                return
            }
            8 -> {
                val adapter = receiver as MainListAdapter
                // expandedFaqs acts as the click callback and receives the banner at the clicked
                // row; nothing happens when it is null.
                val callback = adapter.expandedFaqs as ((Any?) -> Unit)?
                if (callback != null) {
                    // The position is read at click time, not when the row was bound, so the
                    // callback gets the item now at that row. The adapter cases below do the same.
                    val position = (argument as BannerViewHolder).absoluteAdapterPosition
                    callback.invoke(adapter.banners[position])
                }
                return
            }
            9 -> {
                val adapter = receiver as OperationsAdapter2
                val listener = adapter.listener
                if (listener != null) {
                    val position = (argument as OperationHolder).adapterPosition
                    listener.invoke(adapter.items[position])
                }
                return
            }
            10 -> {
                val adapter = receiver as SelectionAdapter2
                val callback = adapter.callback as ((Any?) -> Unit)?
                if (callback != null) {
                    val position = (argument as MapHolder).absoluteAdapterPosition
                    callback.invoke(adapter.items[position])
                }
                return
            }
            11 -> {
                // Removal passes the item fixed when this handler was created, instead of looking
                // it up by position.
                val onItemRemove = (receiver as FavoriteCardsAdapter).onItemRemove
                if (onItemRemove != null) {
                    onItemRemove.invoke(argument as FavoriteCardItem)
                }
                return
            }
            12 -> {
                val adapter = receiver as CardSelectorAdapter
                // Kinds 12 and 14 both serve CardSelectorAdapter, one for CheckableTextHolder rows
                // and one for CheckableItemHolder rows.
                val selectionListener = adapter.selectionListener as ((Any?) -> Unit)?
                if (selectionListener != null) {
                    val position = (argument as CheckableTextHolder).adapterPosition
                    selectionListener.invoke((adapter.items as List<*>)[position])
                }
                return
            }
            13 -> {
                val adapter = receiver as FeedbackCardAdapter
                val feedbackActions = adapter.feedbackActions
                if (feedbackActions != null) {
                    val position = (argument as FeedbackCardHolder).bindingAdapterPosition
                    // Only the card's number is passed to feedbackActions, not the whole item.
                    feedbackActions.invoke(((adapter.items as List<*>)[position] as FeedbackCardItem).number)
                }
                return
            }
            14 -> {
                val adapter = receiver as CardSelectorAdapter
                val selectionListener = adapter.selectionListener as ((Any?) -> Unit)?
                if (selectionListener != null) {
                    val position = (argument as CheckableItemHolder).adapterPosition
                    selectionListener.invoke((adapter.items as ArrayList<*>)[position])
                }
                return
            }
            15 -> {
                val adapter = receiver as NewsFeedAdapter
                val holder = argument as NewsItemHolder
                try {
                    // The item is marked read before notifyItemChanged, so the rebound row shows
                    // it as read. The listener receives the item even when peek returned null, and
                    // any exception ends the click silently.
                    val info = adapter.peek(holder.absoluteAdapterPosition) as NewsInfo?
                    if (info != null) {
                        info.read = true
                    }
                    adapter.notifyItemChanged(holder.absoluteAdapterPosition)
                    val listener = adapter.listener
                    if (listener != null) {
                        listener.invoke(info)
                    }
                } catch (e: java.lang.Exception) {
                }
                return
            }
            16 -> {
                val adapter = receiver as OperationsAdapter
                val holder = argument as OperationHolder
                try {
                    val onItemClick = adapter.onItemClick
                    if (onItemClick != null) {
                        // The peeked item may be null and is passed on as it is; any exception is
                        // swallowed.
                        onItemClick.invoke(adapter.peek(holder.absoluteAdapterPosition) as OperationItem?)
                    }
                } catch (e: java.lang.Exception) {
                }
                return
            }
            17 -> {
                val adapter = receiver as SelectionAdapter2
                val callback = adapter.callback as ((Any?, Int) -> Unit)?
                if (callback != null) {
                    val holder = argument as PaymethodHolder
                    val position = holder.adapterPosition
                    // This callback receives both the item and its position.
                    callback.invoke((adapter.items as ArrayList<*>)[position], holder.adapterPosition)
                }
                return
            }
            18 -> {
                val adapter = receiver as NewsAdapter
                val onNewsClickListener = adapter.onNewsClickListener
                if (onNewsClickListener != null) {
                    val position = (argument as NewsViewHolder).absoluteAdapterPosition
                    onNewsClickListener.invoke(adapter.news[position])
                }
                return
            }
            19 -> {
                val adapter = receiver as SelectionAdapter2
                val callback = adapter.callback as ((Any?) -> Unit)?
                if (callback != null) {
                    val position = (argument as CategoryViewHolder).adapterPosition
                    callback.invoke(adapter.items[position])
                }
                return
            }
            20 -> {
                val onItemClickListener = (receiver as ServiceAdapter).onItemClickListener
                if (onItemClickListener != null) {
                    // The service item comes from argument, fixed at creation, not from a row
                    // position.
                    onItemClickListener.invoke(argument as ServiceItem)
                }
                return
            }
            21 -> {
                val adapter = receiver as TripAdapter
                val onItemClick = adapter.onItemClick
                if (onItemClick != null) {
                    // position 0 is the header row
                    val index = (argument as DetailViewHolder).absoluteAdapterPosition - 1
                    // The header offset maps positions to list indexes: a click on the row at
                    // position 3 opens trips[2].
                    onItemClick.invoke(adapter.trips[index])
                }
                return
            }
            22 -> {
                // Clears the first-run flag, hides the content (8 is GONE) and rebinds row 0 so
                // the list shows the change.
                App.firstRun = false
                (receiver as ButtonViewHolder).contentView.setVisibility(8)
                (argument as TripAdapter).notifyItemChanged(0)
                return
            }
            23 -> {
                val adapter = receiver as SelectionAdapter
                val onItemSelected = adapter.onItemSelected
                if (onItemSelected != null) {
                    val position = (argument as SelectionViewHolder).absoluteAdapterPosition
                    onItemSelected.invoke(adapter.items[position])
                }
                return
            }
            else -> {
                // Any kind outside 0 to 23 lands here and is treated as a VirtualCardAdapter card
                // click.
                val adapter = receiver as VirtualCardAdapter
                val onCardClick = adapter.onCardClick
                if (onCardClick != null) {
                    val itemList = adapter.itemList
                    onCardClick.invoke(itemList[(argument as CardInfoHolder).absoluteAdapterPosition])
                }
                return
            }
        }
    }
}
