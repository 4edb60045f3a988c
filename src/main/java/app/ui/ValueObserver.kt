/*
 * Reacts to observed value changes on several screens, casting the fragment and the value
 * according to kind. Kinds 0 to 4 toggle news icons, show or hide news notification rows, toggle a
 * loading indicator, refresh card colors and reload a card restore sheet. Any other kind routes an
 * operation's status to the next payment step on the transport card screen. That routing launches
 * coroutines in the fragment's lifecycle scope to show waiting, terminal-write, attach-card or
 * error sheets. It skips the launch when the matching sheet is already visible, so repeated
 * updates do not stack sheets.
 */
package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.analytics2.FeatureFlags
import a.CoroutineLauncher
import app.main.PayWaitingStartCoroutine
import app.main.ShowAttachCard
import app.main.showPayErrorJob
import app.main.TransportCardFragment
import app.main.WriteCardTerminalLauncher
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.operation.OperationItem

// One observer class shared by several fragments; kind selects the fragment and the reaction.
class ValueObserver(
    val fragment: Fragment,
    val kind: Int
) : Observer<Any?> {

    /**
     * Pairing a kind with the wrong fragment class or value type fails with a ClassCastException
     * at the cast.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val isActual = value as Boolean
                val newsMenu = fragment as NewsMenuFragment
                // With icons hidden, both stay hidden whatever the value. Otherwise exactly one
                // icon is shown: true shows newsNew only, false shows news only.
                if (newsMenu.isNewsIconsVisible) {
                    newsMenu.news.setVisible(!isActual)
                    newsMenu.newsNew.setVisible(isActual)
                } else {
                    newsMenu.news.setVisible(false)
                    newsMenu.newsNew.setVisible(false)
                }
            }
            1 -> {
                val isVisible = value as Boolean
                // GONE rather than INVISIBLE, so the hidden news rows take no layout space.
                val visibility = if (isVisible) View.VISIBLE else View.GONE
                val settings = fragment as NotificationsSettingsFragment
                settings.newsHeader.visibility = visibility
                settings.newsEmailHint.visibility = visibility
                settings.newsPush.visibility = visibility
                settings.newsEmail.visibility = visibility
                settings.newsDivider.visibility = visibility
            }
            2 -> {
                val isEmpty = value as Boolean
                val support = fragment as SupportFragment
                // True shows the activity's loading indicator and false hides it.
                if (isEmpty) {
                    (support.activity as NewMainActivity).showLoading()
                } else {
                    (support.activity as NewMainActivity).hideLoading()
                }
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val colors = value as HashMap<Int, String>?
                val adapter = (fragment as VirtualCardFirstBannerSheet).virtualCardAdapter
                // A null map is replaced by an empty one, so a null value clears the colors
                // instead of being stored.
                val newColors = colors ?: HashMap()
                // Map equality compares entries, so an equal map emitted again causes no redraw
                // and no listener call.
                if (newColors != adapter.colors) {
                    adapter.colors = newColors
                    adapter.notifyDataSetChanged()
                    adapter.changeListener?.invoke(Unit)
                }
            }
            4 -> {
                // Only nullness matters here: false triggers the same reload as true.
                if ((value as Boolean?) != null) {
                    val sheet = fragment as VirtualCardRestoreBottomSheetFragment
                    if (sheet.cardId != null) {
                        // Both lookups run on every change, so the sheet follows the current view
                        // model data. When no profile is found, the color lookup receives a null
                        // id.
                        sheet.cardProfile = sheet.viewModel.findCardProfile(sheet.cardId)
                        sheet.cardColor = sheet.viewModel.findCardColor(sheet.cardProfile?.color?.id)
                        if (sheet.cardProfile != null) {
                            sheet.showCard(sheet.cardView)
                        } else {
                            // If the profile isn't known yet, a coroutine in the view model scope
                            // applies the selection for this card id.
                            try {
                                val viewModel = sheet.viewModel
                                val cardId = sheet.cardId!!
                                CoroutineLauncher.launch(
                                    viewModel.viewModelScope, null, null,
                                    ApplyCardSelectionCoroutine(cardId, null, viewModel), 3
                                )
                            } catch (e: Exception) {
                                // errors are ignored
                            }
                        }
                    }
                }
            }
            else -> {
                // A null item is ignored.
                val item = value as OperationItem?
                if (item != null) {
                    val status = item.status
                    val cardFragment = fragment as TransportCardFragment
                    // Statuses 0, 2 and 3 start waiting; 1 and 200 lead to a terminal write or
                    // attach card; 100 shows the payment error. Every other status stops the
                    // balance timer and opens the operation.
                    when (status) {
                        0, 2, 3 -> {
                            val waitingSheet = cardFragment.payWaitingSheet
                            // Waiting starts only when no waiting sheet is showing, so repeated
                            // statuses don't open it twice.
                            if (waitingSheet == null || !waitingSheet.isVisible) {
                                CoroutineLauncher.launch(
                                    cardFragment.lifecycleScope, null, null,
                                    { PayWaitingStartCoroutine(cardFragment)() }, 3
                                )
                            }
                        }
                        1 -> {
                            // Routing examples: mode 0 with format 2 waits, and mode 3 always
                            // waits. Mode 1 or 2, or format 1 with any mode other than 3, falls
                            // through to the write or attach path.
                            if (item.mode != 1 && item.mode != 2 && (item.format != 1 || item.mode == 3)) {
                                val waitingSheet = cardFragment.payWaitingSheet
                                if (waitingSheet != null && waitingSheet.isVisible) {
                                    return
                                }
                                CoroutineLauncher.launch(
                                    cardFragment.lifecycleScope, null, null,
                                    { PayWaitingStartCoroutine(cardFragment)() }, 3
                                )
                                return
                            }
                            // Does nothing when there is no balance fragment.
                            cardFragment.balanceFragment?.cancelTimer()
                            // With terminal writing enabled, the attach-card sheet is never
                            // reached from this status.
                            if (FeatureFlags.isTerminalWriteEnabled()) {
                                val terminalSheet = cardFragment.linkFragment
                                if (terminalSheet != null && terminalSheet.isVisible) {
                                    return
                                }
                                // Equal steps mean none remain, so the operation finishes instead
                                // of starting another write.
                                if (cardFragment.viewModel.currentStep == cardFragment.viewModel.lastStep) {
                                    cardFragment.finishOperation(true)
                                    return
                                }
                                CoroutineLauncher.launch(
                                    cardFragment.lifecycleScope, null, null,
                                    { WriteCardTerminalLauncher(cardFragment).launch() }, 3
                                )
                                return
                            }
                            // Without terminal writing, the attach-card sheet is shown unless
                            // cardInfoFragment is already visible.
                            val attachCardSheet = cardFragment.cardInfoFragment
                            if (attachCardSheet != null && attachCardSheet.isVisible) {
                                return
                            }
                            CoroutineLauncher.launch(
                                cardFragment.lifecycleScope, null, null,
                                { ShowAttachCard(cardFragment).show() }, 3
                            )
                        }
                        // The error job is skipped while attachFragment is visible.
                        100 -> {
                            cardFragment.balanceFragment?.cancelTimer()
                            val payErrorSheet = cardFragment.attachFragment
                            if (payErrorSheet != null && payErrorSheet.isVisible) {
                                return
                            }
                            CoroutineLauncher.launch(
                                cardFragment.lifecycleScope, null, null,
                                { cardFragment.showPayErrorJob() }, 3
                            )
                        }
                        101, 102, 103 -> {
                            cardFragment.balanceFragment?.cancelTimer()
                            (cardFragment.activity as NewMainActivity).openOperation(item, null)
                        }
                        200 -> {
                            cardFragment.balanceFragment?.cancelTimer()
                            // Uses the same write-or-attach logic as status 1, but the write path
                            // needs terminal writing enabled, a mode other than 3, and not format
                            // 0 together with type 1. For example, format 0 with type 1 always
                            // goes to attach card.
                            if (FeatureFlags.isTerminalWriteEnabled() && (item.format != 0 || item.type != 1)
                                && item.mode != 3
                            ) {
                                val terminalSheet = cardFragment.linkFragment
                                if (terminalSheet != null && terminalSheet.isVisible) {
                                    return
                                }
                                if (cardFragment.viewModel.currentStep == cardFragment.viewModel.lastStep) {
                                    cardFragment.finishOperation(true)
                                    return
                                }
                                CoroutineLauncher.launch(
                                    cardFragment.lifecycleScope, null, null,
                                    { WriteCardTerminalLauncher(cardFragment).launch() }, 3
                                )
                                return
                            }
                            val attachCardSheet = cardFragment.cardInfoFragment
                            if (attachCardSheet != null && attachCardSheet.isVisible) {
                                return
                            }
                            CoroutineLauncher.launch(
                                cardFragment.lifecycleScope, null, null,
                                { ShowAttachCard(cardFragment).show() }, 3
                            )
                        }
                        201, 202 -> {
                            cardFragment.balanceFragment?.cancelTimer()
                            (cardFragment.activity as NewMainActivity).openOperation(item, null)
                        }
                        else -> {
                            // Unlisted statuses are handled like 101 to 103 and 201 to 202: stop
                            // the timer, then open the operation screen.
                            cardFragment.balanceFragment?.cancelTimer()
                            (cardFragment.activity as NewMainActivity).openOperation(item, null)
                        }
                    }
                }
            }
        }
    }
}
