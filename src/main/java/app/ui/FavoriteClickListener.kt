/*
 * Handles taps on the home screen, choosing behavior by the integer action code passed in with the
 * HomeFragment. Actions 1 and 2 both require network access and a successful
 * SecureSettings.refreshRegionId() call, and fall back to a snackbar or the NFC hint otherwise.
 * Action 1 starts a ticket update on the view model's coroutine scope. Action 2 decides between
 * the scanner and the ticket payment sheet from the payment feature flags.
 */
package app.ui

import android.view.View

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings

import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.TicketViewModel

/**
 * action selects the branch in onClick: 0 opens the map, 1 refreshes the ticket, 2 starts payment,
 * and any other value opens the profile tab.
 */
class FavoriteClickListener(
    val fragment: HomeFragment,
    val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                (fragment.activity as NewMainActivity).selectMap()
            }
            1 -> {
                if (AppUtils.isNetworkAvailable()) {
                    if (SecureSettings.refreshRegionId()) {
                        val model: TicketViewModel = fragment.ticketViewModel
                        // The update runs in viewModelScope, so it is cancelled when the view
                        // model is cleared, not when the view is destroyed.
                        model.viewModelScope.launch {
                            model.updateTicket()
                        }
                    } else {
                        (fragment.activity as NewMainActivity).showNfcHint()
                    }
                } else {
                    (fragment.activity as NewMainActivity).showSnackbar()
                }
            }
            2 -> {
                if (AppUtils.isNetworkAvailable()) {
                    if (SecureSettings.refreshRegionId()) {
                        // a failing flag lookup counts as no option combination
                        val severalOptions = try {
                            // True when at least two of the three payment flags (scan, online,
                            // wallet) are on. For example, scan and wallet on with online off
                            // gives true.
                            FeatureFlags.isScanPayEnabled() && FeatureFlags.isOnlinePayEnabled() ||
                                    FeatureFlags.isScanPayEnabled() && FeatureFlags.isWalletPayEnabled() ||
                                    FeatureFlags.isOnlinePayEnabled() && FeatureFlags.isWalletPayEnabled()
                        } catch (e: Exception) {
                            false
                        }
                        // With one option or none, the scanner is used only when scan pay is on.
                        // Online only, wallet only or nothing enabled all lead to the payment
                        // sheet.
                        if (!severalOptions) {
                            if (FeatureFlags.isScanPayEnabled()) {
                                (fragment.activity as NewMainActivity).startScanner(1)
                            } else {
                                fragment.showTicketPaySheet()
                            }
                        } else {
                            // With several payment options the user chooses in the sheet, so the
                            // scanner is never started directly here.
                            fragment.showTicketPaySheet()
                        }
                    } else {
                        (fragment.activity as NewMainActivity).showNfcHint()
                    }
                } else {
                    (fragment.activity as NewMainActivity).showSnackbar()
                }
            }
            else -> {
                (fragment.requireActivity() as NewMainActivity).selectProfileTab()
            }
        }
    }
}
