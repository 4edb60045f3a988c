/*
 * Routes clicks on the virtual card screen to one of several fragment actions, picked by the
 * integer given at construction, so one listener class serves every button and dialog control.
 * Card-action clicks read the selected card key from per-region, per-user shared preferences. They
 * then open activation for a prefixed page, return to the main screen, show reissue data for an
 * expired card, or refresh and activate. Other codes open system settings pages and dismiss the
 * dialogs the fragment holds in backgroundWarningDialog, unlinkedCardDialog and generalDialog, and
 * code 3 can create a generalDialog whose buttons use codes 7 and 8.
 */
package app.ui

import app.analytics2.BatteryHelper
import app.main.TransportCardFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.utils.SettingsKeys
import ru.cyvezo.transport.virtualcard.CardProfile
import ru.cyvezo.transport.virtualcard.VirtualCardExpDateStatus

// Shared click handler for the virtual card screen; actionId selects which control was pressed.
class VirtualCardClickListener2(
    val fragment: VirtualCardFragment2,
    val actionId: Int
) : android.view.View.OnClickListener {

    override fun onClick(v: android.view.View?) {
        // actionId values: 0 warning, 1 and 2 card action (same flow), 3 to 5 background and
        // settings dialogs, 6 unlinked dialog, 8 opens battery settings, 7, 8 and anything else
        // close generalDialog.
        when (actionId) {
            0 -> {
                fragment.updateWarningVisibility()
            }
            1 -> {
                // Resetting before anything else means the nameDraft set further down is the only
                // draft value left, whichever branch runs.
                fragment.cardInfoViewModel.reset()
                val adapter = fragment.virtualCardAdapter
                val currentItem = fragment.cardScroller.currentItem
                // A page key with the "activate_" prefix opens the activation dialog with the rest
                // of the key, so "activate_A1" passes "A1".
                if (adapter.getCardKey(currentItem).startsWith("activate_")) {
                    val cardNumber = adapter.getCardKey(currentItem).removePrefix("activate_")
                    fragment.showActivationDialog(cardNumber)
                } else {
                    // The preferences file name combines region group and user id, so each region
                    // and user keeps a separate stored selection.
                    val key = SettingsKeys.getRegionalVCardGroupName(
                        app.analytics2.SecureSettings.getRegionGroup(),
                        app.analytics2.AppState.userId
                    )
                    val preferences = app.core.AppHelper.getAppContext()
                        .getSharedPreferences(key, android.content.Context.MODE_PRIVATE)
                    // The key comes from the stored selection, not the visible page; getString
                    // returns the given default when no entry exists, so the !! does not throw for
                    // a missing entry.
                    val cardKey = preferences.getString("virtual-card-selected", "")!!
                    fragment.cardInfoViewModel.nameDraft = cardKey

                    // Any one of three checks sends the user to the main screen and ends the
                    // click: no data for the key, a last status other than 200, or the visible
                    // page keyed "new".
                    if (!fragment.virtualCardViewModel.isCardDataPresent(cardKey) ||
                        fragment.virtualCardViewModel.getCardLastStatus(cardKey) != 200 ||
                        fragment.virtualCardAdapter.getCardKey(fragment.cardScroller.currentItem) == "new") {
                        fragment.goToMainScreen()
                        return
                    }

                    // Only EXPIRED shows reissue data; every other status takes the
                    // refresh-and-activate path.
                    when (fragment.virtualCardViewModel.getCardExpDateStatus(cardKey)) {
                        VirtualCardExpDateStatus.EXPIRED -> {
                            val cardNumber = fragment.virtualCardViewModel.getCardNumberSafe(cardKey)
                            val card = fragment.virtualCardViewModel.findCardByNumber(cardNumber)
                            val profileMap = fragment.virtualCardViewModel.profilesState.getValue() ?: hashMapOf<String, CardProfile>()
                            val periods = fragment.virtualCardViewModel.periodMapState.value ?: hashMapOf<String, String>()
                            // Two lookups: periods maps the card key to a profile key, and
                            // profileMap maps that to a CardProfile; a miss at either step, or a
                            // null state value replaced by an empty map, passes a null profile.
                            val profile = profileMap[periods[cardKey]]
                            fragment.setIssueData(cardNumber, card.name, card.color, profile)
                        }
                        else -> {
                            // requireParentFragment throws when there is no parent, and the cast
                            // throws when the parent is not a TransportCardFragment; the refresh
                            // runs before activation starts.
                            TransportCardFragment.refreshCardData(
                                fragment.requireParentFragment() as TransportCardFragment
                            )
                            fragment.virtualCardViewModel.activateCard(fragment.requireActivity(), cardKey)
                        }
                    }
                }
            }
            2 -> {
                // Runs the same steps as case 1, so an edit to one branch does not carry over to
                // the other.
                fragment.cardInfoViewModel.reset()
                val adapter = fragment.virtualCardAdapter
                val currentItem = fragment.cardScroller.currentItem
                if (adapter.getCardKey(currentItem).startsWith("activate_")) {
                    val cardNumber = adapter.getCardKey(currentItem).removePrefix("activate_")
                    fragment.showActivationDialog(cardNumber)
                } else {
                    val key = SettingsKeys.getRegionalVCardGroupName(
                        app.analytics2.SecureSettings.getRegionGroup(),
                        app.analytics2.AppState.userId
                    )
                    val preferences = app.core.AppHelper.getAppContext()
                        .getSharedPreferences(key, android.content.Context.MODE_PRIVATE)
                    val cardKey = preferences.getString("virtual-card-selected", "")!!
                    fragment.cardInfoViewModel.nameDraft = cardKey

                    if (!fragment.virtualCardViewModel.isCardDataPresent(cardKey) ||
                        fragment.virtualCardViewModel.getCardLastStatus(cardKey) != 200 ||
                        fragment.virtualCardAdapter.getCardKey(fragment.cardScroller.currentItem) == "new") {
                        fragment.goToMainScreen()
                        return
                    }

                    when (fragment.virtualCardViewModel.getCardExpDateStatus(cardKey)) {
                        VirtualCardExpDateStatus.EXPIRED -> {
                            val cardNumber = fragment.virtualCardViewModel.getCardNumberSafe(cardKey)
                            val card = fragment.virtualCardViewModel.findCardByNumber(cardNumber)
                            val profileMap = fragment.virtualCardViewModel.profilesState.getValue() ?: hashMapOf<String, CardProfile>()
                            val periods = fragment.virtualCardViewModel.periodMapState.value ?: hashMapOf<String, String>()
                            val profile = profileMap[periods[cardKey]]
                            fragment.setIssueData(cardNumber, card.name, card.color, profile)
                        }
                        else -> {
                            TransportCardFragment.refreshCardData(
                                fragment.requireParentFragment() as TransportCardFragment
                            )
                            fragment.virtualCardViewModel.activateCard(fragment.requireActivity(), cardKey)
                        }
                    }
                }
            }
            3 -> {
                // startActivity throws ActivityNotFoundException when nothing handles the intent;
                // the empty catch lets the dismiss below still run.
                try {
                    fragment.startActivity(
                        android.content.Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                    )
                } catch (_: Exception) {}
                fragment.backgroundWarningDialog?.dismiss()
                // The follow-up dialog appears only when BatteryHelper.needsPrompt returns true
                // for this context.
                if (BatteryHelper.needsPrompt(fragment.requireContext())) {
                    // Kept in generalDialog so codes 7, 8 and the else branch can dismiss it
                    // later; setCancelable(false) stops back presses and outside taps from closing
                    // it.
                    fragment.generalDialog = AdBannerDialog(fragment.requireContext()).apply {
                        setCancelable(false)
                        setTitle(fragment.getString(R.string.battery_opt_title))
                        // Action 8 opens the battery optimization settings and then dismisses
                        // generalDialog.
                        setNegativeButton(fragment.getString(R.string.no_thanks), VirtualCardClickListener2(fragment, 7), null)
                        setPositiveButton(fragment.getString(R.string.goto_settings), VirtualCardClickListener2(fragment, 8), null)
                        show()
                    }
                }
            }
            4 -> fragment.backgroundWarningDialog?.dismiss()
            5 -> {
                try {
                    // ACTION_APPLICATION_DETAILS_SETTINGS expects a "package:" URI naming the app,
                    // built here from this app's package name.
                    val packageUri = android.net.Uri.fromParts("package", fragment.requireContext().packageName, null)
                    fragment.startActivity(
                        android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
                    )
                } catch (_: Exception) {}
                // The dialog is dismissed whether or not the settings page opened, and the safe
                // call skips it when no dialog is held.
                fragment.unlinkedCardDialog?.dismiss()
            }
            6 -> fragment.unlinkedCardDialog?.dismiss()
            7 -> {
                try {
                    // Records the refusal through BatteryHelper with true; a failure there is
                    // swallowed so the dialog below still closes.
                    BatteryHelper.markIgnored(fragment.requireContext(), true)
                } catch (_: Exception) {}
                fragment.generalDialog?.dismiss()
            }
            8 -> {
                try {
                    fragment.startActivity(
                        android.content.Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                    )
                } catch (_: Exception) {}
                fragment.generalDialog?.dismiss()
            }
            else -> fragment.generalDialog?.dismiss()
        }
    }
}
