/*
 * Handles a back press for HomeFragment by hiding the soft keyboard and then, only when no profile
 * is selected, choosing one action. The choice depends on which child fragment is visible, the
 * AppState flags and the size of the region list. The branches are checked top to bottom, and the
 * first match wins.
 */
package app.main

import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.analytics2.AppState
import ru.cyvezo.transport.activity.NewMainActivity

internal fun backPressCoroutine(thiz: HomeFragment) {
    // Any exception while hiding the keyboard is ignored so that the navigation below still runs.
    try {
        (thiz.requireActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(thiz.requireActivity().currentFocus?.windowToken, 0)
    } catch (_: Exception) {
    }

    // When profileSelected is true, the press does nothing here; showLoadViewCoroutine sets that
    // flag.
    if (!thiz.profileSelected) {
        val fragment = thiz.faqFragment

        when {
            // A null region list counts as empty, so this branch needs at least two regions; with
            // one region a visible FAQ falls through to the later branches.
            fragment?.isVisible == true
                    && AppState.authenticated
                    && (thiz.getRegionMapModel().liveData.value ?: emptyList()).size > 1 -> {
                thiz.showMailFragment(true)
            }

            thiz.mailFragment?.isVisible == true -> {
                thiz.loadMailStatus(true)
            }

            thiz.confirmFragment?.isVisible == true ||
                    thiz.profileFragment?.isVisible == true ||
                    thiz.secureFragment?.isVisible == true -> {
                when {
                    // refreshRegionId is evaluated first; only if it returns false is the region
                    // count checked, and with zero or one region the whole task is finished.
                    AppState.refreshRegionId() -> {
                        thiz.loadHomeData()
                    }

                    (thiz.getRegionMapModel().liveData.value ?: emptyList()).size > 1 -> {
                        thiz.showMailFragment(true)
                    }

                    else -> {
                        thiz.requireActivity().finishAffinity()
                    }
                }
            }

            AppState.needsKeyReset() &&
                    !AppState.authenticated -> {
                thiz.loadHomeData()
            }

            else -> {
                // This is the fallback: state is cleared before the host activity is told it is
                // exiting.
                thiz.clearState()
                (thiz.requireActivity() as NewMainActivity).exiting()
            }
        }
    }
}
