/*
 * Returns the home screen to its main sheet. It marks the sheet as shown and updates it, reveals
 * the main sheet fragment with hold and exit animations if there is one, then turns off home-up
 * and sets the toolbar title to the current map name, or to an empty string.
 */
package app.ui

import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

class RegionMapLoader(private val fragment: HomeFragment) {
    fun load() {
        // Any exception, including a failed cast of the host activity, skips the remaining steps
        // without notice.
        try {
            fragment.isSheetShown = true
            fragment.updateSheet()
            fragment.mMainSheet?.let { mainSheet ->
                fragment.childFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.screen_hold, R.anim.screen_exit_left)
                        .show(mainSheet)
                        .commit()
            }
            (fragment.activity as NewMainActivity)
                    .setHomeUpEnabled(false)
            (fragment.activity as NewMainActivity).updateToolbar(
                    fragment.regionMapViewModel.mapName.value ?: "", true,
                    activator = null, showMore = true)
        } catch (e: Exception) {
        }
    }

}
