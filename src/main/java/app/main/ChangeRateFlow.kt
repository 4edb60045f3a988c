/*
 * Switches the card operation screen to the change-rate page by selecting the second tab and
 * replacing the content with a new CardOperationsFragment. It then enables navigation and
 * configures the toolbar with the change-rate title.
 */
package app.main

import ru.cyvezo.transport.R
import app.ui.CardOperationsFragment
import ru.cyvezo.transport.activity.NewMainActivity

internal fun CardOperationFragment.changeRateFlow(isCardAnim: Boolean) {
    navigateToTab(modeSecond)
    webFragment = CardOperationsFragment()
    childFragmentManager.beginTransaction().apply {
        // The exit animation is slide_out_left only when isCardAnim is true.
        setCustomAnimations(if (!isCardAnim) R.anim.slide_in_left else R.anim.slide_out_right, if (isCardAnim) R.anim.slide_out_left else R.anim.slide_out_right)
        replace(R.id.content_fragment_container, webFragment!!, "change_rate_fragment")
        commit()
    }
    setNavigationEnabled(true)
    with (activity as NewMainActivity) {
        NewMainActivity.configureToolbar(8, this@changeRateFlow.getString(R.string.title_change_rate), null, this, false)
    }
}
