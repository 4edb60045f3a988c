/*
 * Handles clicks on a virtual card screen, choosing what to do by the integer action code fixed at
 * construction and acting on the fragment's view models, dialogs and host activity. Codes 1 and
 * every code outside 0–8 run the same card flow, which either confirms a pending activation,
 * reissues an expired card or starts activation. Codes 2–8 drive the background-work,
 * battery-optimization and activation dialogs. Code 3 builds new listeners with codes 7 and 8 for
 * the battery dialog it shows, and those listeners find that dialog through the fragment's
 * pendingDialog.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import app.analytics2.AppState
import app.analytics2.BatteryHelper
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCardExpDateStatus
import ru.cyvezo.transport.R

/**
 * The listener keeps no state of its own, so one instance per button is enough, and it reads
 * everything else from the fragment when clicked.
 */
class CardActionClickListener(
    val fragment: VirtualCardFragment,
    val action: Int
) : View.OnClickListener {

    public override fun onClick(view: View?) {
        // Code 0 sends the user to the main screen only while card data is not loaded; if the cast
        // to FastPayActivity or the call fails, the click does nothing.
        if (this.action == 0) {
            try {
                val loaded = fragment.virtualCardViewModel.loadedState.value
                // A null loadedState counts as not loaded, so the main screen also opens before
                // any value has been posted.
                if (!(loaded ?: false)) {
                    (fragment.getActivity() as FastPayActivity).openMainScreen()
                }
            } catch (e: Exception) {
            }
        } else if (this.action == 1) {
            // The shared card info is refreshed before the current page's key is read.
            fragment.sharedCardInfoViewModel.refresh()
            // A key such as "activate_123" asks for confirmation with "123"; any other key goes on
            // to the stored selection.
            if (fragment.virtualCardAdapter.getCardKey(fragment.cardScroller.currentItem).startsWith("activate_")) {
                fragment.showCardConfirmDialog(
                    fragment.virtualCardAdapter.getCardKey(fragment.cardScroller.currentItem).removePrefix("activate_")
                )
            } else {
                // The selected card name is read from the preferences group of the current region,
                // and an absent entry yields the empty string.
                val groupName = SettingsKeys.getRegionalVCardGroupName(AppState.getRegionGroup(), AppState.defaultRegion)
                val selected = App.appContext.getSharedPreferences(groupName, 0)
                    .getString("virtual-card-selected", "")!!
                // nameDraft takes the selection even when none of the checks below pass.
                fragment.sharedCardInfoViewModel.nameDraft = selected
                // Nothing more happens unless data for the card exists and its last status is 200;
                // the page with key "new" is also skipped.
                if (fragment.virtualCardViewModel.isCardDataPresent(selected) && fragment.virtualCardViewModel.getCardLastStatus(selected) == 200) {
                    val cardKey = fragment.virtualCardAdapter.getCardKey(fragment.cardScroller.currentItem)
                    if (cardKey != "new") {
                        // An expired card opens reissue instead of activation.
                        if (fragment.virtualCardViewModel.getCardExpDateStatus(selected) == VirtualCardExpDateStatus.EXPIRED) {
                            val cardNumber = fragment.virtualCardViewModel.getCardNumberSafe(selected)
                            val visualInfo = fragment.virtualCardViewModel.findCardByNumber(cardNumber)
                            val profiles = fragment.virtualCardViewModel.profilesState.value ?: HashMap()
                            val periodMap = fragment.virtualCardViewModel.periodMapState.value ?: HashMap()
                            // The profile is found in two steps, selected name to period key to
                            // profile; a miss at either step, or a null state replaced by an empty
                            // map, passes a null profile.
                            fragment.openIssueCard(cardNumber, visualInfo.name, visualInfo.color, profiles[periodMap[selected]] as CardProfile?)
                        } else {
                            (fragment.getActivity() as FastPayActivity).setBackEnabled(false)
                            // Back navigation on the host activity is turned off just before
                            // activation starts.
                            fragment.virtualCardViewModel.activateCard(fragment.requireActivity(), selected)
                        }
                    }
                }
            }
        } else if (this.action == 2) {
            fragment.updateWarningVisibility()
        } else if (this.action == 3) {
            try {
                // Code 3 opens the battery optimization settings; if no activity can handle the
                // intent, the warning dialog is still dismissed.
                fragment.startActivity(Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))
            } catch (e: Exception) {
            }
            fragment.backgroundWarningDialog?.dismiss()
            // When a prompt is still needed, a non-cancelable dialog is stored in pendingDialog
            // before its buttons are set, so listeners with codes 7 and 8 can dismiss it.
            if (BatteryHelper.needsPrompt(fragment.requireContext())) {
                val dialog = AdBannerDialog(fragment.requireContext())
                fragment.pendingDialog = dialog
                dialog.setCancelable(false)
                fragment.pendingDialog?.setTitle(fragment.getString(R.string.battery_optimization_title))
                fragment.pendingDialog?.setNegativeButton(fragment.getString(R.string.dialog_not_now), CardActionClickListener(fragment, 7), null)
                fragment.pendingDialog?.setPositiveButton(fragment.getString(R.string.dialog_open_settings), CardActionClickListener(fragment, 8), null)
                fragment.pendingDialog?.show()
            }
        } else if (this.action == 4) {
            // Code 4 only closes the background warning.
            fragment.backgroundWarningDialog?.dismiss()
        } else if (this.action == 5) {
            try {
                // Code 5 opens this app's details screen in system settings, then closes the
                // activation dialog even if that launch failed.
                val uri = Uri.fromParts("package", fragment.requireContext().packageName, null)
                fragment.startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri))
            } catch (e: Exception) {
            }

            fragment.activationDialog?.dismiss()
        } else if (this.action == 6) {
            // Code 6 only closes the activation dialog.
            fragment.activationDialog?.dismiss()
        } else if (this.action == 7) {
            try {
                // Code 7 records that the battery prompt was declined; a failure here still lets
                // the dialog close.
                BatteryHelper.markIgnored(fragment.requireContext(), true)
            } catch (e: Exception) {
            }

            fragment.pendingDialog?.dismiss()
        } else if (this.action == 8) {
            // Code 8 only closes the battery dialog.
            fragment.pendingDialog?.dismiss()
        } else {
            // Any code not handled above repeats the code 1 flow line for line, so a change to one
            // copy must be made to both.
            fragment.sharedCardInfoViewModel.refresh()
            if (fragment.virtualCardAdapter.getCardKey(fragment.cardScroller.currentItem).startsWith("activate_")) {
                fragment.showCardConfirmDialog(fragment.virtualCardAdapter.getCardKey(fragment.cardScroller.currentItem).removePrefix("activate_"))
            } else {
                val groupName = SettingsKeys.getRegionalVCardGroupName(AppState.getRegionGroup(), AppState.defaultRegion)
                val selected = App.appContext.getSharedPreferences(groupName, 0)
                    .getString("virtual-card-selected", "")!!
                fragment.sharedCardInfoViewModel.nameDraft = selected
                if (fragment.virtualCardViewModel.isCardDataPresent(selected) && fragment.virtualCardViewModel.getCardLastStatus(selected) == 200) {
                    val cardKey = fragment.virtualCardAdapter.getCardKey(fragment.cardScroller.currentItem)
                    if (cardKey != "new") {
                        if (fragment.virtualCardViewModel.getCardExpDateStatus(selected) == VirtualCardExpDateStatus.EXPIRED) {
                            val cardNumber = fragment.virtualCardViewModel.getCardNumberSafe(selected)
                            val visualInfo = fragment.virtualCardViewModel.findCardByNumber(cardNumber)
                            val profiles = fragment.virtualCardViewModel.profilesState.value ?: HashMap()
                            val periodMap = fragment.virtualCardViewModel.periodMapState.value ?: HashMap()
                            fragment.openIssueCard(cardNumber, visualInfo.name, visualInfo.color, profiles[periodMap[selected]] as CardProfile?)
                        } else {
                            (fragment.getActivity() as FastPayActivity).setBackEnabled(false)
                            fragment.virtualCardViewModel.activateCard(fragment.requireActivity(), selected)
                        }
                    }
                }
            }
        }
    }
}
