/*
 * Holds the current compass mode and returns the controls state bound to it. Every public method
 * first sets currentMode and then looks up the state, so callers always receive the state of the
 * new mode. The mode starts at the controller's default until a reset or switch runs.
 */
package ru.brisarex.geo.mapssdk.compass.mode

import ru.brisarex.geo.data.CompassLocationMode
import ru.brisarex.geo.mapssdk.compass.CompassViewController
import ru.brisarex.geo.mapssdk.compass.mode.state.CompassControlsState
import ru.brisarex.geo.mapssdk.compass.mode.state.LiveArrowState
import ru.brisarex.geo.mapssdk.compass.mode.state.LiveBackgroundState
import ru.brisarex.geo.mapssdk.compass.mode.state.PairedState
import ru.brisarex.geo.mapssdk.getMapGlobalConfig

class ModeSwitcher(
    private val liveArrowState: LiveArrowState,
    private val liveBackgroundState: LiveBackgroundState,
    private val pairedState: PairedState
) {
    var currentMode: CompassMode = CompassViewController.DEFAULT_MODE
        private set

    private fun getStateForMode(): CompassControlsState {
        return when (currentMode) {
            CompassMode.LiveArrow -> liveArrowState
            CompassMode.LiveBackground -> liveBackgroundState
            CompassMode.Paired -> pairedState
        }
    }

    fun resetToDefaultMode(): CompassControlsState {
        // The configured start option picks the mode: FreeArrow gives LiveArrow, StableArrow gives
        // LiveBackground, Paired gives Paired. Any other value throws before currentMode is
        // assigned, so the old mode stays.
        currentMode = when (getMapGlobalConfig().startOptions.compassLocationMode) {
            CompassLocationMode.FreeArrow -> CompassMode.LiveArrow
            CompassLocationMode.StableArrow -> CompassMode.LiveBackground
            CompassLocationMode.Paired -> CompassMode.Paired
            else -> throw IllegalStateException("No such state")
        }
        return getStateForMode()
    }

    fun resetToPairedMode(): CompassControlsState {
        currentMode = CompassMode.Paired
        return getStateForMode()
    }

    /**
     * Toggles between the two live modes. Paired always leaves to LiveArrow, and no branch here
     * enters Paired; only the reset methods or switchToParticularMode do.
     */
    fun switchToNextMode(): CompassControlsState {
        currentMode = when (currentMode) {
            CompassMode.LiveArrow -> CompassMode.LiveBackground
            CompassMode.LiveBackground -> CompassMode.LiveArrow
            CompassMode.Paired -> CompassMode.LiveArrow
        }
        return getStateForMode()
    }

    fun switchToParticularMode(mode: CompassMode): CompassControlsState {
        currentMode = mode
        return getStateForMode()
    }
}
