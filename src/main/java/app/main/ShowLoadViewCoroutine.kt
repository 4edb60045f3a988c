/*
 * Sets profileSelected, which makes back presses skip navigation, and shows loadView.
 */
package app.main

import android.view.View

internal fun showLoadViewCoroutine(owner: HomeFragment) {
    owner.profileSelected = true
    owner.loadView.visibility = View.VISIBLE
}
