/*
 * Reacts to a Boolean LiveData in one of two ways, chosen by kind. Kind 0 shows or hides the
 * biometric option, its divider and its label on the owning SignupSecureFragment. Any other kind
 * asks the parent HomeFragment to load the region map when true or the news data when false, so
 * that parent must be a HomeFragment.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import app.main.HomeFragment

class ToggleObserver(

    val owner: SignupSecureFragment,

    val kind: Int

) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        when (kind) {
            0 -> {
                owner.run {
                    if (value) {
                        biometric.visibility = View.VISIBLE
                        pinDivider.visibility = View.VISIBLE
                        biometricText.visibility = View.VISIBLE
                    } else {
                        biometric.visibility = View.GONE
                        pinDivider.visibility = View.GONE
                        biometricText.visibility = View.GONE
                    }
                }
            }
            else -> {
                if (value) {
                    (owner.parentFragment as HomeFragment).loadRegionMap()
                } else {
                    (owner.parentFragment as HomeFragment).loadNewsData()
                }
            }
        }
    }
}
