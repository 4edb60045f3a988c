/*
 * Chooses which of the activity's two loading views is shown and hides the toolbar. The blue
 * loader is picked when one of the listed child fragments is visible and forceDefaultLoader is
 * false. In every other case the default loader is shown.
 */
package app.main

import androidx.fragment.app.Fragment
import ru.cyvezo.transport.activity.FastPayActivity

class LoadViewToggleCoroutine(
    private val activity: FastPayActivity,
    private val forceDefaultLoader: Boolean
) {
    suspend fun run() {
        // The toolbar is hidden on every call, whichever loader is chosen.
        activity.toolbarHidden = true

        fun isFragmentVisible(fragment: Fragment?): Boolean = fragment?.isVisible == true

        // The blue loader is used while one of these fragments is shown
        if (isFragmentVisible(activity.keypadFragment) ||
            isFragmentVisible(activity.operationFragment) ||
            isFragmentVisible(activity.amountFragment) ||
            isFragmentVisible(activity.minMaxFragment) ||
            isFragmentVisible(activity.cancelFragment) ||
            isFragmentVisible(activity.infoFragment)) {

            // With forceDefaultLoader true, control falls through to the default loader even over
            // these fragments.
            if (!forceDefaultLoader) {
                // 0 is View.VISIBLE and 8 is View.GONE, so exactly one loader is on screen.
                activity.loadViewBlue.visibility = 0
                activity.loadView.visibility = 8
                return
            }
        }

        activity.loadView.visibility = 0
        activity.loadViewBlue.visibility = 8
    }
}
