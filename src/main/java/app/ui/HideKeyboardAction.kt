/*
 * Hides the soft keyboard for the activity's currently focused view, then calls launchHideJob and
 * launchWithFlag(true), in that order, on the fragment's parent, which must be a ProfileFragment.
 */
package app.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.main.ProfileFragment

fun hideKeyboardAction(fragment: EmailCodeConfirmFragment) {
    val inputMethodManager = fragment.requireActivity().
    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager
        .hideSoftInputFromWindow(fragment
            .requireActivity().currentFocus!!.windowToken, 0)
    (fragment.requireParentFragment() as ProfileFragment).
        launchHideJob()
    (fragment.requireParentFragment() as ProfileFragment).
        launchWithFlag(true)
}
