/*
 * Restores the navigation screen after the region map closes. It re-enables and refreshes the
 * fragment, removes any pay sheet with an exit animation, and then resets the activity toolbar to
 * the map name, or empty.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.RegionMapViewModel
import ru.cyvezo.transport.R

class RegionMapCloser(
    private val fragment: MainNavigationFragment
) {
    suspend fun CoroutineScope.close() {
        // Any exception ends the remaining steps silently, including a failed cast of the
        // activity.
        try {
            fragment.enabled = true
            fragment.updateUi()
            fragment.mPaySheet?.let {
                fragment.childFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        R.anim.screen_hold,
                        R.anim.screen_exit_left
                    )
                    remove(it)
                }.commit()
            }
            (fragment.activity as NewMainActivity).setHomeUpEnabled(false)
            (fragment.activity as NewMainActivity).updateToolbar(
                fragment.regionMapViewModel.mapName.value
                    ?: "", true, null, true
            )
        } catch (e: Exception) { }
    }
}
