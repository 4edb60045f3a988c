/*
 * Shows the loading view and hides the retry view; null views are skipped.
 */
package app.main

import android.view.View

internal fun showLoadViewsCoroutine(owner: SharedCardIssueFragment) {
    owner.loadingView?.visibility = View.VISIBLE
    owner.retryView?.visibility = View.GONE
}
