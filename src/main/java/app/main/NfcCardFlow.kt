/*
 * Shows the NFC card screen for a scanned tag by clearing the tab selection and replacing the
 * content with an NfcCardFragment built from that tag. It then disables navigation and sets the
 * transport-card toolbar title; any exception's message is logged at ERROR level.
 */
package app.main

import ru.cyvezo.transport.R
import android.nfc.Tag
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.analytics2.getStringResId
import app.ui.NfcCardFragment
import ru.cyvezo.transport.activity.NewMainActivity

internal fun CardOperationFragment.nfcCardFlow(tag: Tag?, pinEnabled: Boolean) {
    navigateToTab(modeNone)
    try {
        // The tag may be null and is handed to the fragment as it is.
        mainCardFragment = NfcCardFragment(tag)
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out)
            replace(R.id.content_fragment_container, mainCardFragment!!, "card_nfc_fragment")
            commit()
        }
        setNavigationEnabled(false)
        (activity as NewMainActivity).showCityInToolbar(
            getString(getStringResId(requireContext(), "appBarTitleTransportCard"))
        )
    } catch (e: Exception) {
        Logger2.log(AppUtils.logger, "ERROR", e.localizedMessage)
    }
}
