/*
 * Clears the loading state on FastPayActivity: resets toolbarHidden, hides both load views and
 * restores the action bar's up button from homeButtonEnabled, discarding any exception.
 */
package app.main

import android.view.View
import ru.cyvezo.transport.activity.FastPayActivity

fun FastPayActivity.hideLoadViewsJob() {
    try {
        this.toolbarHidden = false
        loadView.setVisibility(View.GONE)
        loadViewBlue.setVisibility(View.GONE)
        if (this.supportActionBar != null) {
            val actionBar = this.supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(this.homeButtonEnabled)
        }
    } catch (ignored: Exception) {
    }
}
