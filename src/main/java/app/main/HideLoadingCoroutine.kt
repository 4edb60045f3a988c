/*
 * Clears isCardLocked and hides both loading spinners, undoing showLoading.
 */
package app.main

import android.view.View

internal fun CardOperationFragment.hideLoading() {
    isCardLocked = false

    /* hide spinner */
    loadView.visibility =  View.GONE
    loadViewBlue.visibility =  View.GONE
}
