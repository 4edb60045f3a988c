/*
 * Runnable for the signup confirm screen that hides the soft keyboard from whichever view has
 * focus. Action 0 also logs a signup update, reloads the region maps and starts watching the
 * region loading state.
 */
package app.ui

import android.view.inputmethod.InputMethodManager
import app.analytics2.AppUtils
import app.analytics2.Logger2
import ru.cyvezo.transport.fragment.RegionMapViewModel

class KeyboardHideRunnable(val fragment: SignupConfirmFragment, val action: Int) : Runnable {
    override fun run() {
        // Any action other than 0 only hides the keyboard.
        when (action) {
            0 -> {
                val manager = fragment.requireActivity().getSystemService("input_method") as InputMethodManager
                val currentFocus = fragment.requireActivity().getCurrentFocus()
                if (currentFocus != null) {
                    manager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
                Logger2.log(AppUtils.INSTANCE, "SIGNUP", "UPDATE DATA")
                // The same lazily created view model serves both the reload and the observer
                // below, which is tied to the view lifecycle so it stops when the view is
                // destroyed.
                val lazy = fragment.regionMapViewModelLazy
                (lazy.value as RegionMapViewModel).loadMaps()
                fragment.isFirstResume = true
                (lazy.value as RegionMapViewModel).isRegionLoading.observe(fragment.viewLifecycleOwner, SignupObserver(fragment, 4))
            }
            else -> {
                val manager = fragment.requireActivity().getSystemService("input_method") as InputMethodManager
                val currentFocus = fragment.requireActivity().getCurrentFocus()
                if (currentFocus != null) {
                    manager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
            }
        }
    }
}
