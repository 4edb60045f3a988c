/*
 * Clears ProfileFragment's loadingStarted flag and hides its load view.
 */
package app.main

import android.view.View

fun ProfileFragment.hideLoadingViewJob() {
    this.loadingStarted = false
    loadView.setVisibility(View.GONE)
}
