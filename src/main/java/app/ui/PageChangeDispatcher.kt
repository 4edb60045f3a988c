/*
 * Routes ViewPager2 page-change events to one owner chosen by kind. The owner is a navigation
 * fragment, one of two virtual card fragments, a first-banner sheet, or, for the no-argument
 * constructor, a list of further callbacks to forward to. For the fragment owners, selecting a
 * page looks up that page's card key or profile and asks the owner's view model to refresh or load
 * data. It also updates the owner's buttons and warning panel, then plays haptic feedback gated by
 * a per-owner flag that the selection clears. Scrolling near the midpoint between pages hides an
 * open warning panel on the two card fragments. Most per-owner steps sit in catch blocks that drop
 * any exception, so a failure skips the rest of that block instead of crashing.
 */
package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.analytics2.AppUtils
import app.analytics2.CardAmountFormatter
import app.analytics2.Logger2
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.virtualcard.CardProfile
import java.util.ConcurrentModificationException

// kind selects the owner: 0..3 are card fragments, 4 fans out to a list of callbacks
class PageChangeDispatcher : ViewPager2.OnPageChangeCallback {
    /**
     * Fixed at construction; kinds 0 to 3 must be paired with the matching owner type, because
     * each branch casts owner without checking.
     */
    val kind: Int
    /**
     * Either the fragment passed in or, for kind 4, the callback list; its runtime type depends on
     * kind.
     */
    val owner: Any

    constructor(fragment: Fragment, kind: Int) : super() {
        this.kind = kind
        owner = fragment
    }

    constructor() : super() {
        kind = 4
        // Starts empty with an initial capacity of three.
        owner = ArrayList<ViewPager2.OnPageChangeCallback>(3)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onPageScrollStateChanged(state: Int) {
        // Only the list owner reacts to scroll state; every fragment kind ignores it.
        when (kind) {
            4 -> {
                try {
                    for (callback in owner as ArrayList<ViewPager2.OnPageChangeCallback>) {
                        callback.onPageScrollStateChanged(state)
                    }
                } catch (e: ConcurrentModificationException) {
                    throw IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e)
                }
            }
            else -> return
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when (kind) {
            0 -> {}
            1 -> {
                val fragment = owner as VirtualCardFragment
                // Hides the warning when the pager is about halfway between pages: |0.5 − offset|
                // < 0.03 means an offset between 0.47 and 0.53, so 0.49 hides it and 0.40 does
                // not.
                if (fragment.warningState == VirtualCardFragment.PanelState.SHOW && Math.abs(0.5 - positionOffset) < 0.03) {
                    fragment.slideDownWarning(false)
                }
            }
            3 -> {
                val fragment = owner as VirtualCardFragment2
                // Same midpoint rule as kind 1, applied to the second card fragment type.
                if (fragment.warningState == VirtualCardFragment.PanelState.SHOW && Math.abs(0.5 - positionOffset) < 0.03) {
                    fragment.slideDownWarning(false)
                }
            }
            2 -> {}
            else -> {
                // Any other kind forwards the scroll, in list order, to each callback.
                try { (owner as ArrayList<ViewPager2.OnPageChangeCallback>).forEach { it.onPageScrolled(position, positionOffset, positionOffsetPixels) } }
                catch(e: ConcurrentModificationException){ throw IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e) }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onPageSelected(position: Int) {
        when (kind) {
            0 -> {
                val fragment = owner as MainNavigationFragment
                try {
                    val virtualCardAdapter = fragment.virtualCardAdapter
                    // Defaults to "new", so a missing index or a non-String item skips the refresh
                    // below.
                    var cardKey: String = "new"
                    try { cardKey = virtualCardAdapter.itemList[position] as String } catch (_: Exception) {}
                    // Keys equal to "new" or starting with "activate_" have no card to refresh by
                    // id.
                    if (cardKey != "new" && !cardKey.startsWith("activate_")) {
                        fragment.virtualCardViewModel.refreshCardByVid(cardKey)
                    }
                } catch (_: Exception) {}
                try {
                    // Feedback plays only when enabled is false, no home-up is pending and the
                    // fragment is initialized; enabled is then cleared, so a selection made while
                    // it was true is silent and later ones can play.
                    if (!fragment.enabled && !(fragment.activity as NewMainActivity).homeUpPending && fragment.initialized) {
                        fragment.virtualCardScroller.performHapticFeedback(1, 2)
                    }
                } catch (_: Exception) {}
                fragment.enabled = false
            }
            1 -> {
                val fragment = owner as VirtualCardFragment
                Logger2.log(AppUtils.logger, "ANIM", "PAGE SELECT $position | ${fragment.hasMultipleCards}")
                try {
                    // Example: a key like "activate_x" skips the refresh but calls
                    // updateCheckButton(true), a plain key refreshes and calls
                    // updateCheckButton(false), and "new" takes the else branch.
                    val cardKey = fragment.virtualCardAdapter.getCardKey(position)
                    if (cardKey != "new") {
                        if (!cardKey.startsWith("activate_")) fragment.virtualCardViewModel.refreshCardByVid(cardKey)
                        fragment.buttonRestoreDescription.visibility = View.GONE
                        Logger2.log(AppUtils.logger, "VIR_POS", "updateCheckButton execute 1")
                        fragment.updateCheckButton(cardKey.startsWith("activate_"))
                    } else {
                        // The "new" page has no card, so the balance, logo and state texts are
                        // hidden; the restore warning is set up and slid up only when
                        // pendingRestore is set.
                        fragment.slideDownWarning(false)
                        fragment.buttonBalance.visibility = View.INVISIBLE
                        fragment.logoView.visibility = View.INVISIBLE
                        fragment.staticStateLogo.visibility = View.INVISIBLE
                        fragment.cardStateWarningDescription.visibility = View.INVISIBLE
                        fragment.cardStateDescription.visibility = View.INVISIBLE
                        fragment.buttonRestoreDescription.visibility = View.GONE
                        if (fragment.pendingRestore) {
                            fragment.warningContainer?.visibility = View.GONE
                            fragment.warningState = VirtualCardFragment.PanelState.HIDE
                            fragment.buttonBalance.setBackgroundResource(R.drawable.card_sheet_settings_background)
                            fragment.buttonBalance.setText(fragment.getString(R.string.check_hint))
                            fragment.buttonWarning.setBackgroundResource(R.drawable.card_sheet_settings_background)
                            fragment.buttonWarning.setText(fragment.getString(R.string.check_hint))
                            fragment.buttonWarning.visibility = if (App.mapEnabled) View.VISIBLE else View.GONE
                            fragment.warningMessageText.setText(fragment.getString(R.string.card_restore_warning))
                            fragment.slideUpWarning()
                        }
                    }
                    // Profiles load with 0 when NFC is available and switched on, otherwise with
                    // the fragment's nfcOffState; an exception earlier in this block skips the
                    // load.
                    if (AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled()) {
                        fragment.virtualCardViewModel.loadProfiles(0)
                    } else {
                        fragment.virtualCardViewModel.loadProfiles(fragment.nfcOffState)
                    }
                } catch (_: Exception) {}
                try {
                    if (!fragment.hasMultipleCards) {
                        fragment.cardScroller.performHapticFeedback(1, 2)
                    }
                } catch (_: Exception) {}
                // Because it is reset right after, hasMultipleCards mutes feedback for a single
                // selection only.
                fragment.hasMultipleCards = false
            }
            2 -> {
                val fragment = owner as VirtualCardFirstBannerSheet
                try {
                    val virtualCardAdapter = fragment.virtualCardAdapter
                    var profile: CardProfile? = null
                    // If the index is out of range or the item is not a CardProfile, the
                    // previously selected profile stays in use.
                    try { profile = virtualCardAdapter.visibleItems[position] as CardProfile } catch (_: Exception) {}
                    if (profile != null) { fragment.selectProfile = profile }
                    // A price above 0 is formatted into the price text, and 0 or less gives the
                    // free text; the period part uses the validity text for any non-zero period
                    // and the forever text for 0.
                    val priceDesc = if (fragment.virtualCardViewModel.getProfileIssuePrice(fragment.selectProfile.id) > 0) {
                        String.format(fragment.getString(R.string.card_issue_price_desc), CardAmountFormatter.formatPrice(fragment.requireActivity(), fragment.virtualCardViewModel.getProfileIssuePrice(fragment.selectProfile.id)))
                    } else {
                        fragment.getString(R.string.card_free_desc)
                    }
                    val periodDesc = if (fragment.virtualCardViewModel.getProfilePeriod(fragment.selectProfile.id) != 0) {
                        String.format(fragment.getString(R.string.card_validity_desc), CardAmountFormatter.formatPeriod(fragment.requireActivity(), fragment.virtualCardViewModel.getProfilePeriod(fragment.selectProfile.id)))
                    } else {
                        fragment.getString(R.string.card_forever_desc)
                    }
                    // The price part and the period part are joined with one space.
                    fragment.cardIssuePriceText.text = "$priceDesc $periodDesc"
                } catch (_: Exception) {}
                // Feedback is skipped while isFirstLaunch is true; clearing it afterwards lets
                // every later selection play it.
                try { if (!fragment.isFirstLaunch) fragment.cardScroller.performHapticFeedback(1, 2) } catch (_: Exception) {}
                fragment.isFirstLaunch = false
            }
            3 -> {
                val fragment = owner as VirtualCardFragment2
                Logger2.log(AppUtils.logger, "ANIM", "PAGE SELECT $position | ${fragment.multipleCards}")
                try {
                    val cardKey = fragment.virtualCardAdapter.getCardKey(position)
                    if (cardKey != "new") {
                        // Unlike kind 1, no card is refreshed while initialActivateCardId holds a
                        // non-empty value.
                        if (fragment.initialActivateCardId.isNullOrEmpty() && !cardKey.startsWith("activate_")) fragment.virtualCardViewModel.refreshCardByVid(cardKey)
                        fragment.buttonRestoreDescription.visibility = View.GONE
                        fragment.updateCheckButton(cardKey.startsWith("activate_"))
                    } else {
                        fragment.slideDownWarning(false)
                        fragment.buttonBalance.visibility = View.INVISIBLE
                        fragment.logoView.visibility = View.INVISIBLE
                        fragment.staticStateLogo.visibility = View.INVISIBLE
                        fragment.cardStateWarningDescription.visibility = View.INVISIBLE
                        fragment.cardStateDescription.visibility = View.INVISIBLE
                        fragment.buttonRestoreDescription.visibility = View.GONE
                        // Uses warningShown, where kind 1 uses pendingRestore, to decide whether
                        // to show the restore warning.
                        if (fragment.warningShown) {
                            fragment.warningContainer?.visibility = View.GONE
                            // Shares the PanelState enum defined on VirtualCardFragment.
                            fragment.warningState = VirtualCardFragment.PanelState.HIDE
                            fragment.buttonBalance.setBackgroundResource(R.drawable.card_sheet_settings_background)
                            fragment.buttonBalance.setText(fragment.getString(R.string.check_hint))
                            fragment.buttonWarning.setBackgroundResource(R.drawable.card_sheet_settings_background)
                            fragment.buttonWarning.setText(fragment.getString(R.string.check_hint))
                            fragment.buttonWarning.visibility = if (App.mapEnabled) View.VISIBLE else View.GONE
                            fragment.warningMessageText.setText(fragment.getString(R.string.card_restore_warning))
                            Logger2.log(AppUtils.logger, "VIRTUAL_WARNING_UP", "2")
                            fragment.slideUpWarning()
                        }
                    }
                    if (AppUtils.isNfcAvailable() && AppUtils.isNfcEnabled()) {
                        fragment.virtualCardViewModel.loadProfiles(0)
                    } else {
                        fragment.virtualCardViewModel.loadProfiles(fragment.nfcOffState)
                    }
                } catch (_: Exception) {}
                try {
                    if (!fragment.multipleCards) {
                        fragment.cardScroller.performHapticFeedback(1, 2)
                    }
                } catch (_: Exception) {}
                // As in kind 1, multipleCards mutes feedback for a single selection.
                fragment.multipleCards = false
            }
            else -> {
                // The list owner forwards the selected position to each callback; changes to the
                // list during the loop surface as IllegalStateException.
                try { (owner as ArrayList<ViewPager2.OnPageChangeCallback>).forEach { it.onPageSelected(position) } }
                catch(e: ConcurrentModificationException){ throw IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e) }
            }
        }
    }
}
