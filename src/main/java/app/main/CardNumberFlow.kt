/*
 * Swaps a fresh CardNumberFragment into the card operation container with no tab selected.
 * Navigation is enabled only if the feature flag allows it, and the toolbar gets the
 * transport-card title; any exception is silently dropped.
 */
package app.main

import ru.cyvezo.transport.R
import app.analytics2.FeatureFlags
import app.analytics2.getStringResId
import app.ui.CardNumberFragment
import ru.cyvezo.transport.activity.NewMainActivity

internal fun CardOperationFragment.cardNumberFlow(isCardAnim: Boolean) {
    navigateToTab(modeNone)
    try {
        cardNumberFragment = CardNumberFragment()
        childFragmentManager.beginTransaction().apply {
            // With isCardAnim true, both the enter and exit animations use slide_out_right; with
            // it false, the new screen slides in from the right while the old one fades out.
            setCustomAnimations(if (!isCardAnim) R.anim.slide_in_right else R.anim.slide_out_right, if (!isCardAnim) R.anim.fade_out else R.anim.slide_out_right)
            replace(R.id.content_fragment_container, cardNumberFragment!!, "card_number_fragment")
            commit()
        }
        setNavigationEnabled(FeatureFlags.isCardMode1Supported())
        with(activity as NewMainActivity) {
            showCityInToolbar(this@cardNumberFlow.getString(getStringResId(this@cardNumberFlow.requireContext(), "appBarTitleTransportCard")))
        }
    } catch (e: Exception) {
    }
}
