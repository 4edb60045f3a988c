/*
 * Shows the trips list in the fast-pay activity in secondary mode by replacing the content with a
 * TripsFragment held in pinFragment. It then enables the home button and sets the trips title; any
 * exception is silently dropped.
 */
package app.main

import ru.cyvezo.transport.R
import app.ui.TripsFragment
import ru.cyvezo.transport.activity.FastPayActivity

internal fun FastPayActivity.tripsListFlow() {
    applyMode(modeSecondary, null)
    try {
        pinFragment = TripsFragment()
        supportFragmentManager
            .beginTransaction()
            .apply {
                setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                replace(R.id.content_fragment_container, pinFragment!!, "trips_list_fragment")
                commit()
            }
        setHomeButtonEnabled(true)
        val title = getString(R.string.trips)
        setToolbarTitles(title, null, false)
    } catch (e: Exception) {
    }
}
