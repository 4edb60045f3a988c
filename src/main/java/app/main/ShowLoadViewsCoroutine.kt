package app.main

import android.view.View

internal fun showLoadViewsCoroutine(owner: SharedCardIssueFragment) {
    // Shows the plain loading overlay and keeps the blue one hidden.
    owner.loadView.visibility = View.VISIBLE
    owner.loadViewBlue.visibility = View.GONE
}
