/*
 * Sets isCardLocked and shows exactly one of the two spinners.
 */
package app.main

import android.view.View
import androidx.fragment.app.Fragment

internal fun CardOperationFragment.showLoading(withSecondary: Boolean) {
    isCardLocked = true

    /* is a top fragment visible? */
    val insteadTop = arrayOf<Fragment?>(
        rootFragment,
        tariffFragment,
        webFragment,
        cardListFragment,
        balanceFragment,
        attachFragment,
        linkFragment
    ).any { fragment -> fragment?.isVisible == true }

    /* show spinner */
    if (insteadTop && !withSecondary) {
        // The blue spinner is used only when a listed top fragment is visible and withSecondary is
        // false; a visible tariffFragment with withSecondary false, for example, picks
        // loadViewBlue.
        loadViewBlue.visibility = View.VISIBLE
        loadView.visibility = View.GONE
    } else {
        loadView.visibility = View.VISIBLE
        loadViewBlue.visibility = View.GONE
    }
}
