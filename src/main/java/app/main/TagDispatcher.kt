/*
 * Routes one NFC tag inside NewMainActivity to the first screen that can take it: a visible
 * transport card fragment, then the home payment sheet, then a switch to the transport card. It
 * does nothing while foreground dispatch is off.
 */
package app.main

import android.nfc.Tag
import app.analytics2.FeatureFlags
import app.analytics2.SecureSettings
import ru.cyvezo.transport.activity.NewMainActivity

class TagDispatcher(private val activity: NewMainActivity, private val tag: Tag) {
    fun dispatch() {
        if (!activity.getForegroundDispatchEnabled()) return
        val f = activity.getTransportCardFragment()
        if (f != null && f.isVisible) {
            f.onTagRead(tag)
            return
        }
        val home = activity.getHomeFragment()
        if (home != null && home.isNfcProcessVisible) {
            try {
                home.mTicketPaySheet?.handleNfcTag(tag)
            } catch (e: Exception) {
            }
            return
        }
        if (!FeatureFlags.canUseCardMode1()) return
        if (!SecureSettings.refreshRegionId()) return
        // The switch happens only from the home screen with no sheet open, or from a visible
        // services fragment whose web view is hidden.
        val onCard = home != null && home.isVisible && home.isNoSheetOpen
        val srv = activity.getServicesFragment()
        val onOtherWeb = srv != null && srv.isVisible && !srv.isWebViewVisible()
        if (onCard || onOtherWeb) {
            try {
                activity.navigation.setSelectedItemId(activity.getTransportItemId())
                activity.showTransportCard(tag)
            } catch (e: Exception) {
            }
        }
    }
}
