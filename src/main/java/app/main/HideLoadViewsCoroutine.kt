/*
 * Hides both the loading and retry views; null views are skipped.
 */
package app.main

import android.view.View

internal fun hideLoadViewsCoroutine(owner: SharedCardIssueFragment) {
    owner.loadingView?.visibility = View.GONE
    owner.retryView?.visibility = View.GONE
}
