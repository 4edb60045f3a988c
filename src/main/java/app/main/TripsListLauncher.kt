/*
 * Switches the host to no mode and slides a TripsFragment in from the right over the navigation
 * container. It then enables navigation and gives the toolbar the trips title.
 */
package app.main

import app.ui.TripsFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class TripsListLauncher(
    private val host: CardOperationFragment
) {

    fun launch() {
        host.navigateToTab(host.modeNone)
        // Any failure, including the activity not being a NewMainActivity, is swallowed, and the
        // steps that already ran stay in place.
        try {
            host.historyFragment = TripsFragment()
            host.childFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.screen_enter_right, R.anim.screen_hold)
                add(R.id.navigation_host_container, host.historyFragment!!, "trips_list_fragment")
            }.commit()
            host.setNavigationEnabled(true)
            val activity = host.activity as NewMainActivity
            NewMainActivity.updateToolbar(
                8,
                host.getString(R.string.title_trips),
                null, activity, false
            )
        } catch (e: Exception) {
        }
    }
}
