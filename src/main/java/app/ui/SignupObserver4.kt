/*
 * One Observer class whose kind picks what a LiveData change does on the sign-up region screen.
 * Kind 0 shows a name, kind 1 forwards an event's error to the parent SignupFragment, kind 2
 * handles an update-map flag, and any other kind handles the region-selected flag. Kind 2 with
 * false may launch SignupRegionLoadJob and attach a kind 3 observer to isRegionSelected. The job
 * publishes false once a region is stored, and kind 3 then moves on to the city or mail step.
 */
package app.ui

import a.CoroutineLauncher
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import app.main.SignupFragment
import app.events.CardActionEvent
import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.fragment.SignupRegionFragmentViewModel

class SignupObserver4(
    private val fragment: SignupRegionFragment,
    private val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> fragment.currentName.setText(value as String?)
            1 -> {
                // A null event is ignored, so only a real event reaches showError.
                val event = value as CardActionEvent?
                if (event != null) {
                    (fragment.parentFragment as SignupFragment).showError(event.error)
                }
            }
            2 -> {
                // This cast takes a non-null Boolean, unlike kind 1 and kind 3, which accept null.
                val updateMap = value as Boolean
                AppUtils.logger.log(
                    "MODE_SUPPORT",
                    "UPDATE REGION MAP $updateMap"
                )
                if (updateMap) {
                    (fragment.parentFragment as SignupFragment).loadRegionMap()
                } else {
                    // The job and the kind 3 observer are set up only when lastLogoState is zero
                    // or more. Each such false value adds one more observer.
                    if (fragment.lastLogoState >= 0) {
                        CoroutineLauncher.launch(
                            fragment.model.viewModelScope,
                            SignupRegionLoadJob(fragment.model)
                        )
                        fragment.model.isRegionSelected
                            .observe(fragment.viewLifecycleOwner, SignupObserver4(fragment, 3))
                    }
                    // firstRun makes loadNewsData run at most once. Kind 3 also clears it, which
                    // suppresses the news load if the region check finishes first.
                    if (fragment.firstRun) {
                        AppUtils.logger.log("LOADING", "ENDFFFF")
                        (fragment.parentFragment as SignupFragment).loadNewsData()
                        fragment.firstRun = false
                    }
                }
            }
            else -> {
                // Only an explicit false acts. Null or true leaves the screen as it is.
                val selectCity = value as Boolean?
                if (selectCity == false) {
                    fragment.firstRun = false
                    AppUtils.logger.log(
                        "MODE_SUPPORT",
                        "CHECK FALSE"
                    )
                    // The city step needs both needsKeyReset and cityModeEnabled. Otherwise the
                    // flow goes to the mail step with showMailFragment(false).
                    if (SecureSettings.needsKeyReset() &&
                        AppState.cityModeEnabled
                    ) {
                        (fragment.parentFragment as SignupFragment).loadRegionMap()
                        AppUtils.logger.log(
                            "MODE_SUPPORT",
                            "TO CITY"
                        )
                        (fragment.parentFragment as SignupFragment).refreshLocationData()
                    } else {
                        AppUtils.logger.log(
                            "MODE_SUPPORT",
                            "TO MAIL"
                        )
                        (fragment.parentFragment as SignupFragment).showMailFragment(false)
                    }
                }
            }
        }
    }
}

/**
 * Publishes whether the region step still waits for a choice: false once a region group is
 * stored, which lets the sign-up move on to the city or mail step (SignupObserver4 kind 3).
 */
class SignupRegionLoadJob(private val model: SignupRegionFragmentViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.isRegionSelected.value = !AppState.isRegionSelected()
    }
}
