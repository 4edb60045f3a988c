/*
 * Clears the profile flag, hides the loading view and syncs the action bar's up arrow with the
 * activity's homeUpEnabled flag.
 */
package app.main

import android.view.View
import ru.cyvezo.transport.activity.NewMainActivity

internal suspend fun HomeFragment.hideActionBar(){
    profileSelected = false

    /* hide loading view */
    loadView.visibility = View.GONE

    // A detached fragment or a non-NewMainActivity host throws here and is swallowed, but the view
    // changes above still apply.
    try {
        val ab = (requireActivity() as NewMainActivity).supportActionBar
        if (ab != null) {
            val reverseUp: Boolean = (requireActivity() as NewMainActivity).homeUpEnabled
            ab.setDisplayHomeAsUpEnabled( reverseUp)
        }
    } catch (e: Exception) {    }
}
