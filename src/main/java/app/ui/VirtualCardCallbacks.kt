/*
 * Forwards UI events from the virtual card screen to a VirtualCardFragment: each instance is one
 * callback, and its fixed caseId picks which branch runs whenever it is invoked. The branches read
 * and write the fragment's shared fields (the two bottom sheet slots, warning state, pending
 * restore flag, buttons and labels) and call into its view model. Sheets are always built with the
 * hosting activity's content height and saved back into the fragment before they are shown, so
 * later calls can check whether they are visible. The last branch syncs tabs, warning panel and
 * buttons with the card the pager is showing.
 */
package app.ui

import app.analytics2.AppUtils
import app.analytics2.Logger2
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.virtualcard.PCardInfoDetail
import ru.cyvezo.transport.virtualcard.VirtualCardVisualInfo
import ru.cyvezo.transport.R

/**
 * The callback is a plain function type, so the same class serves every event kind; p1 carries the
 * event data, and its expected type depends on caseId.
 */
class VirtualCardCallbacks(
    val `fragment`: VirtualCardFragment,
    val caseId: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (caseId) {
            0 -> {
                fragment.virtualCardViewModel.refreshCardStatuses()
                // A new banner is created only while the current one is not visible, so repeated
                // triggers never stack two banners.
                val visible = fragment.mVirtualCardFirstBannerBottomSheetDialogFragment.isVisible
                if (!visible) {
                    // Errors from dismissing the old instance are swallowed, so a sheet that was
                    // never shown does not stop its replacement from opening.
                    try {
                        fragment.mVirtualCardFirstBannerBottomSheetDialogFragment.dismiss()
                    } catch (e: Exception) {
                    }
                    val activity = fragment.getActivity()
                    // The cast throws ClassCastException if the fragment is hosted by anything
                    // other than FastPayActivity.
                    val height = (activity as FastPayActivity).getContentHeight()
                    val sheet = VirtualCardFirstBannerSheet(height)
                    // The new sheet is saved before it is shown, so the next visibility check sees
                    // this instance.
                    fragment.mVirtualCardFirstBannerBottomSheetDialogFragment = sheet
                    sheet.show(`fragment`.mFragmentManager, "VirtualCardFirstBannerBottomSheetDialogFragment")
                }
            }
            1 -> {
                fragment.updateWarningVisibility()
            }
            2 -> {
                // p1 must be a non-null String here; any other value throws at the cast.
                var s = p1 as String
                var clickable: Boolean
                if (App.mapEnabled) {
                    val button = fragment.buttonBalance
                    clickable = button.isClickable
                    // Activation only runs while the balance button is clickable and
                    // App.mapEnabled is set; otherwise the event is dropped without effect.
                    if (clickable) {
                        val activity = fragment.getActivity()
                        (activity as FastPayActivity).setToolbarHidden(false)
                        val model = fragment.virtualCardViewModel
                        val activity1 = fragment.requireActivity()
                        model.activateCard(activity1, s)
                    }
                }
            }
            3 -> {
                val s = p1 as String?
                Logger2.log(AppUtils, "EDIT CARD", "CLICK")
                val launcher = fragment.mVirtualCardBottomSheetDialogViewer
                val model = fragment.virtualCardViewModel
                // The !! throws NullPointerException when p1 is null, before the sheet opens.
                val cardNumber = model.getCardNumberSafe(s!!)
                val value = model.cardNumbersState.value as HashMap<String, VirtualCardVisualInfo>?
                // Cards without stored visual info get an empty default
                val info = value?.get(s) ?: VirtualCardVisualInfo("", 0)
                launcher.showVirtualCardSheet(s, cardNumber, info)
            }
            4 -> {
                val s = p1 as String?
                if (!s.isNullOrEmpty()) {
                    val dialog = fragment.nfcHelper
                    // The details sheet opens only when no sheet is held in nfcHelper or the held
                    // one is not visible.
                    if (dialog == null || !dialog.isVisible) {
                        try {
                            fragment.nfcHelper?.dismiss()
                        } catch (e: Exception) {
                        }
                        val model = fragment.virtualCardViewModel
                        val cardNumber = model.getCardNumberSafe(s)
                        val value = model.cardColorsState.value!! as HashMap<String, PCardInfoDetail>
                        // Both !! operators throw if the colours state is unset or has no entry
                        // for this card, so a colour must be loaded before this sheet can open.
                        val color = value[s]!!
                        val profiles = model.cardProfilesState.value as HashMap<String, String>?
                        var profileName: String?
                        if (profiles != null) {
                            // profileName is null both when the profiles map is missing and when
                            // it has no entry for this card.
                            profileName = profiles[s]
                        } else {
                            profileName = null
                        }
                        val activity = fragment.getActivity()
                        // Unlike the banner branch, this cast needs only a BaseActivity.
                        val height = (activity as BaseActivity).getContentHeight()
                        val sheet = PersonalCardDetailsSheet(s, cardNumber, color, profileName, height)
                        fragment.nfcHelper = sheet
                        sheet.show(`fragment`.mFragmentManager, "DrawerBottomSheetDialogFragment")
                    }
                }
            }
            else -> {
                // Any caseId other than 0 to 4 ends up here.
                Logger2.log(AppUtils, "VIR_POS", "DATA UPDATE")
                val scroller = fragment.cardScroller
                val nfcViewAction = NfcViewAction(fragment, 19)
                // Posting to the pager's queue runs the action after pending layout work, not at
                // once.
                scroller.post(nfcViewAction)
                val tabLayout = fragment.tabLayout
                val adapter = fragment.virtualCardAdapter
                val itemCount = adapter.getItemCount()
                // Tabs are only shown when there is more than one card
                tabLayout.setVisibility(if (itemCount > 1) 0 else 8)
                val adapter1 = fragment.virtualCardAdapter
                val cardKey = adapter1.getCardKey(fragment.cardScroller.getCurrentItem())
                // The "new" key marks the page for adding a card: the card-specific views are
                // hidden and the warning is slid down if it is showing.
                if (cardKey == "new") {
                    val panelState2 = fragment.warningState
                    val panelState3 = PanelState.SHOW
                    if (panelState2 == panelState3) {
                        fragment.slideDownWarning(false)
                    }
                    val button2 = fragment.buttonBalance
                    // Android visibility 4 is INVISIBLE and keeps the layout space; 8 is GONE and
                    // removes it.
                    button2.setVisibility(4)
                    val logoView = fragment.logoView
                    logoView.setVisibility(4)
                    val staticStateLogo = fragment.staticStateLogo
                    staticStateLogo.setVisibility(4)
                    val stateDescription2 = fragment.cardStateWarningDescription
                    stateDescription2.setVisibility(4)
                    val stateDescription1 = fragment.cardStateDescription
                    stateDescription1.setVisibility(4)
                    val restoreDescription = fragment.buttonRestoreDescription
                    restoreDescription.setVisibility(8)
                    val pendingRestore = fragment.pendingRestore
                    // With a pending restore, both buttons are turned into restore buttons and the
                    // warning panel is refilled with the restore message.
                    if (pendingRestore) {
                        val warningContainer = fragment.warningContainer
                        warningContainer?.setVisibility(8)
                        val panelState1 = PanelState.HIDE
                        // The state is set to HIDE before slideUpWarning is called at the end of
                        // this block.
                        fragment.warningState = panelState1
                        val button3 = fragment.buttonBalance
                        button3.setBackgroundResource(R.drawable.bg_button_warning)
                        val balanceButton = fragment.buttonBalance
                        val balanceText = fragment.getString(R.string.vcard_restore)
                        balanceButton.setText(balanceText)
                        val button4 = fragment.buttonWarning
                        button4.setBackgroundResource(R.drawable.bg_button_warning)
                        val button5 = fragment.buttonWarning
                        val warningText = fragment.getString(R.string.vcard_restore)
                        button5.setText(warningText)
                        val button6 = fragment.buttonWarning
                        // The warning button's restore action is shown only when App.mapEnabled is
                        // set, the same check the activation branch uses.
                        var visibility: Int = if (App.mapEnabled) 0 else 8
                        button6.setVisibility(visibility)
                        val textView = fragment.warningMessageText
                        val restoreMessage = fragment.getString(R.string.vcard_restore_message)
                        textView.setText(restoreMessage)
                        fragment.slideUpWarning()
                    }
                } else {
                    val restoreDescription = fragment.buttonRestoreDescription
                    restoreDescription.setVisibility(8)
                    Logger2.log(AppUtils, "VIR_POS", "updateCheckButton execute 2")
                    val checkButton = fragment.virtualCardAdapter
                    var key = checkButton.getCardKey(fragment.cardScroller.getCurrentItem())
                    // For a real card, a key such as "activate_X" gives true, and any other key
                    // gives false.
                    val warningState = key.startsWith("activate_")
                    fragment.updateCheckButton(warningState)
                }
            }
        }
    }
}
