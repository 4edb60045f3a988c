package app.main

import android.view.View

internal fun hideLoadViewsCoroutine(owner: SharedCardIssueFragment) {
    // Hides both loading overlays.
    owner.loadView.visibility = View.GONE
    owner.loadViewBlue.visibility = View.GONE
}
