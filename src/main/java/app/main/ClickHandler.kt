/*
 * Splash click listener: kind 0 opens the main activity; any other kind dismisses the activity's
 * snackbar, ignoring failures, then calls launchAfterDelay.
 */
package app.main

import android.view.View
import ru.cyvezo.transport.activity.BaseActivity

class ClickHandler(val fragment: SplashFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> fragment.openMainActivity()
            else -> {
                try {
                    (fragment.activity as BaseActivity).snackbar?.dismiss()
                } catch (_: Exception) {}
                fragment.launchAfterDelay()
            }
        }
    }
}
