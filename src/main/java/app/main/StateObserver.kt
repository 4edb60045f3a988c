/*
 * LiveData observer whose type selects how a new value changes the splash screen, with obj cast to
 * Boolean, CardActionEvent or String depending on the branch. Types 1 and 11 share the fragment's
 * viewModelsLoaded flag, which type 10 also reads, so only the first error event among them is
 * handled. Type 2, by contrast, handles every non-null event.
 */
package app.main

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppState
import app.events.CardActionEvent
import kotlinx.coroutines.launch
import ru.cyvezo.transport.activity.NewMainActivity

class StateObserver(private val fragment: SplashFragment, private val type: Int) : Observer<Any?> {
    override fun onChanged(obj: Any?) {
        when (type) {
            0 -> {
                // A false value triggers loadAllScreens; true is ignored.
                if (!(obj as Boolean)) {
                    fragment.loadAllScreens()
                    return
                }
                return
            }
            1 -> {
                val event = obj as CardActionEvent
                val splashFragment = fragment
                // The flag is set before handleError runs, so any later event on type 1 or 11 is
                // dropped.
                if (!splashFragment.viewModelsLoaded) {
                    splashFragment.viewModelsLoaded = true
                    splashFragment.handleError(event.exception)
                    return
                }
                return
            }
            2 -> {
                val event = obj as CardActionEvent?
                if (event != null) {
                    fragment.handleError(event.exception)
                }
            }
            3 -> fragment.handleReadyState()
            4 -> fragment.handleReadyState()
            5 -> fragment.handleReadyState()
            6 -> fragment.handleReadyState()
            7 -> fragment.handleReadyState()
            8 -> fragment.handleReadyState()
            9 -> fragment.handleReadyState()
            10 -> {
                if (!(obj as Boolean)) {
                    val splashFragment = fragment

                    // The dot animation starts only for a false value with a non-empty selected
                    // region, before any error event has been handled; a null or empty region does
                    // nothing.
                    val selectedRegion = splashFragment.regionMapViewModel.selectedRegion.value as CharSequence?

                    if (selectedRegion?.isNotEmpty() == true &&
                        !splashFragment.viewModelsLoaded) {
                        splashFragment.lifecycleScope.launch {
                            showDotsVisibleAndHideDelay(splashFragment)
                        }
                    }
                }
            }

            11 -> {
                val event = obj as CardActionEvent?
                val splashFragment = fragment
                if (!splashFragment.viewModelsLoaded && event != null) {
                    splashFragment.viewModelsLoaded = true
                    splashFragment.handleError(event.exception)
                }
            }
            12 -> {
                val regionName = obj as String?
                if (!AppState.regionLocked) {
                    fragment.subtitle.setText(regionName)
                }
            }
            else -> {
                // A true value pauses the fragment, which also stops PollingTask loops that check
                // paused. It then clears the pending region, starts the dots and opens the pin
                // pad.
                if (obj as Boolean) {
                    val splashFragment = fragment
                    splashFragment.paused = true
                    AppState.pendingRegion = null

                    splashFragment.lifecycleScope.launch {
                        showDotsVisible(splashFragment)
                    }

                    (splashFragment.activity as NewMainActivity).showPinPad(8900, true)
                }
            }
        }
    }
}
