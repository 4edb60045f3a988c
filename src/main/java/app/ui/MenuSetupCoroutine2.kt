/*
 * Inflates the trips menu and stores its share and filter items on the TripsFragment. It wires
 * their action views to ToolbarActionClickListener with handlers 0 and 1.
 */
package app.ui

import android.view.Menu
import android.view.MenuInflater
import app.analytics2.FeatureFlags
import ru.cyvezo.transport.R

internal fun setupMenuCoroutine(
    inflater: MenuInflater,
    menu: Menu,
    tripsFragment: TripsFragment
) {
    inflater.inflate(R.menu.trips_menu, menu)
    tripsFragment.menuShare = menu.findItem(R.id.share)
    val shareItem = tripsFragment.menuShare
    val activityActionView = shareItem.actionView
    activityActionView?.setOnClickListener(ToolbarActionClickListener(tripsFragment, 0))
    tripsFragment.menuFilter = menu.findItem(R.id.filter)
    val filterItem = tripsFragment.menuFilter
    val actionView1 = filterItem.actionView
    actionView1?.setOnClickListener(ToolbarActionClickListener(tripsFragment, 1))
    val filterItem1 = tripsFragment.menuFilter
    // The filter item is shown only above level 31: at 31 it is hidden, and at 32 it is visible.
    val isVisible = if (FeatureFlags.getApiLevel() > 31) true else false
    filterItem1.setVisible(isVisible)
}
