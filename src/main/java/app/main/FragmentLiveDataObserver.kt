/*
 * Drives the splash screen's startup decisions from Boolean LiveData emissions. On true, kind 0
 * runs the session check inside the view model's scope. On false, it either enters offline mode or
 * starts loading. Kind 1 ignores true. On false, it either repeats that offline-or-load decision
 * or refreshes region maps and hands control to a StateObserver of kind 10 watching
 * isRegionLoading.
 */
package app.main

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import kotlinx.coroutines.launch
import ru.cyvezo.transport.fragment.RegionMapViewModel

/**
 * kind 0 watches the setup flag (no region yet). Its true branch registers kind 1 on isReadyLiveData.
 */
class FragmentLiveDataObserver(
    val fragment: SplashFragment,
    val owner: LifecycleOwner,
    val kind: Int,
) : Observer<Boolean> {

    override fun onChanged(b1: Boolean) {
        when (kind) {
            0 -> {
                if (b1) {
                    val vm = fragment.splashViewModel
                    vm.viewModelScope.launch {
                        // Launching in viewModelScope ties the check to the view model's lifetime,
                        // so clearing the view model cancels it.
                        SplashSessionCheck(vm).run(this)
                    }
                    fragment.splashViewModel.isReadyLiveData.observe(owner, FragmentLiveDataObserver(fragment, owner, 1))
                } else {
                    // Offline mode needs three things: no connection, the app not yet launched,
                    // and needsKeyReset or refreshRegionId true. Because of the ||,
                    // refreshRegionId runs only when needsKeyReset is false. loadState is reset to
                    // 0 first, and the return skips startLoading.
                    if (!AppUtils.isOnline()) {
                        if (!AppState.launched
                            && (SecureSettings.needsKeyReset()
                                || SecureSettings.refreshRegionId())) {
                            fragment.loadState = 0
                            fragment.enterOfflineMode()
                            return
                        }
                    }
                    fragment.startLoading()
                }
            }
            else -> {
                // Every kind other than 0 lands here.
                when (b1) {
                    true -> {}
                    false -> {
                        // This mirrors kind 0's false branch, but only when a key reset is needed
                        // before launch. Otherwise the region maps are reloaded.
                        if (SecureSettings.needsKeyReset() && !AppState.launched) {
                            if (!AppUtils.isOnline()) {
                                if (!AppState.launched
                                    && (SecureSettings.needsKeyReset()
                                        || SecureSettings.refreshRegionId())) {
                                    fragment.loadState = 0
                                    fragment.enterOfflineMode()
                                    return
                                }
                            }
                            fragment.startLoading()
                        } else {
                            // viewModelsLoaded is cleared before the refresh, and the
                            // StateObserver of kind 10 then follows isRegionLoading to continue.
                            fragment.viewModelsLoaded = false
                            RegionMapViewModel.refreshMaps(fragment.regionMapViewModel)
                            fragment.regionMapViewModel.isRegionLoading.observe(owner,
                                StateObserver(fragment, 10))
                        }
                    }
                }
            }
        }
    }
}
