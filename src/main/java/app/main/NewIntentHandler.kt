/*
 * Handles a new intent for NewMainActivity. Intents that are not NFC tag or tech discoveries are
 * navigation requests, with values read from the intent choosing a home screen, the transport
 * card, the card list, the default tab or a shortcut. NFC intents are forwarded only while
 * foreground dispatch is enabled.
 */
package app.main

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import app.analytics2.AppUtils
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import ru.cyvezo.transport.activity.NewMainActivity

class NewIntentHandler(
    private val intent: Intent,
    private val activity: NewMainActivity
) {
    fun handle() {
        // String?.equals with ignoreCase false treats a null action as not matching, so intents
        // without an action take the navigation branch.
        if (
            !intent.action.equals(NfcAdapter.ACTION_TAG_DISCOVERED, false) &&
            !intent.action.equals(NfcAdapter.ACTION_TECH_DISCOVERED, false)
        ) {
            val ticketId = kotlin.jvm.internal.w_2.m(intent)
            val deepLinkValue = kotlin.jvm.internal.w_2.n(intent)
            val bool1 = !ticketId.isNullOrEmpty()
            val bool2 = !deepLinkValue.isNullOrEmpty()
            if (bool1 || bool2) {
                // Without a ticket mode flag, intents carrying either value are consumed and
                // nothing is shown.
                if (FeatureFlags.hasAnyTicketMode()) {
                    // A non-empty ticketId wins over deepLinkValue: when both are present only the
                    // ticket screen opens.
                    if (!ticketId.isNullOrEmpty()) {
                        NewMainActivity.showHome(5, ticketId, null, activity, false)
                        return
                    }
                    NewMainActivity.showHome(3, null, deepLinkValue, activity, false)
                }
            } else if (kotlin.jvm.internal.w_2.l(intent)) {
                val operation = kotlin.jvm.internal.w_2.w()
                if (operation != null) {
                    kotlin.jvm.internal.w_2.k()
                    // перейти на карту
                    activity.navigation.selectedItemId = activity.getTransportItemId()
                    activity.showTransportCard(operation = operation)
                } else {
                    kotlin.jvm.internal.w_2.k()
                    // With no operation, the card list opens only when both card mode and purchase
                    // are allowed; otherwise the default tab is selected.
                    if (FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                        activity.openCardList()
                    } else {
                        activity.selectDefaultTab()
                    }
                }
            } else {
                kotlin.jvm.internal.w_2.k()
                if (intent.hasExtra("shortcut") && FeatureFlags.canUseCardMode2()) {
                    activity.handleShortcut(intent)
                }
            }
        } else if (activity.getForegroundDispatchEnabled()) {
            // NFC-метка: передать её видимому экрану
            var readerTag: Tag? = null
            try {
                // A failed read leaves readerTag null; routing still goes on below, and only the
                // transport card path skips a null tag.
                readerTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            } catch (e: Exception) {
            }
            Logger2.log(
                AppUtils,
                "READERTAG",
                "onNewIntent"
            )
            val fragment = activity.getTransportCardFragment()
            if (fragment != null && fragment.isVisible) {
                readerTag?.let { fragment.onTagRead(it) }
            } else {
                val homeFragment = activity.getHomeFragment()
                // The payment sheet receives readerTag even when it is null, and exceptions from
                // it are ignored.
                if (homeFragment != null && homeFragment.isNfcProcessVisible) {
                    try {
                        val sheet = homeFragment.mTicketPaySheet
                        sheet?.handleNfcTag(readerTag)
                    } catch (e: Exception) {
                    }
                } else if (FeatureFlags.canUseCardMode1()) {
                    // Switching to the card needs card mode 1, a true result from refreshRegionId,
                    // and either the home screen with no sheet open or a visible services fragment
                    // not showing its web view.
                    val hasAutoRegion = SecureSettings.refreshRegionId()
                    if (hasAutoRegion) {
                        val hasCardFragment = homeFragment != null && homeFragment.isVisible && homeFragment.isNoSheetOpen
                        val servicesFragment = activity.getServicesFragment()
                        val otherWebVisible = servicesFragment != null && servicesFragment.isVisible && !servicesFragment.isWebViewVisible()
                        if (hasCardFragment || otherWebVisible) {
                            try {
                                activity.navigation.selectedItemId = activity.getTransportItemId()
                                activity.showTransportCard(readerTag)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
        }
    }

}
