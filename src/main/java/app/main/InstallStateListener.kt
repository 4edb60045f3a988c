/*
 * Receives install-state updates from both Play Core and RuStore and drives the splash screen from
 * them. Shared fields on the fragment coordinate the paths: updateFallbackDone keeps the failure
 * route and the downloaded handling from running twice, and observersReady is cleared on the
 * progress, failure and downloaded branches. The checks are separate ifs rather than a chain, so
 * one state can pass through several branches.
 */
package app.main

import android.os.Handler
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.model.AppUpdateOptions

class InstallStateListener(private val handler: Handler, private val sf: SplashFragment) : InstallStateUpdatedListener,
    InstallStateUpdateListener {
    override fun onStateUpdate(state: InstallState) {
        // This status schedules PollingTask with argument 4 on the handler, to run 15000 ms later.
        if (state.installStatus() == 1) handler.postDelayed(PollingTask(sf, 4), 15000L)
        if (state.installStatus() == 2 && !sf.updateFallbackDone) {
            sf.observersReady = false
            sf.subtitle.setText(sf.getString(R.string.update_download_started))
        }
        // Any non-zero error code counts as failure whatever the status; the splash is refreshed
        // and routing continues without the update.
        if ((state.installStatus() == 5 || state.installErrorCode() != 0) && !sf.updateFallbackDone) {
            sf.observersReady = false
            sf.updateFallbackDone = true
            sf.refreshSplashState()
            sf.routeNextScreen()
        }
        // 11 — обновление загружено
        if (state.installStatus() == 11) {
            sf.observersReady = false
            try { sf.appUpdateManager.unregisterListener(sf.appUpdateListener) } catch (e: Exception) {}
            if (!sf.updateFallbackDone) {
                sf.saveUpdatePrefs()
                sf.updateFallbackDone = true
                try {
                    val act = sf.requireActivity() as NewMainActivity

                    if (act.isSplashVisible()) sf.appUpdateManager.completeUpdate()
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * RuStore's install states, with the status codes the app compares: a failure routes on once, a
     * finished download is completed while the splash is shown.
     */
    override fun onStateUpdated(state: ru.rustore.sdk.appupdate.model.InstallState) {
        if ((state.installStatus == 5 || state.installErrorCode != 0) && !sf.updateFallbackDone) {
            sf.updateFallbackDone = true
            sf.refreshSplashState()
            sf.routeNextScreen()
        }
        if (state.installStatus == 11) {
            try { sf.appUpdateManagerRustore.unregisterListener(this) } catch (e: Exception) {}
            sf.saveUpdatePrefs()
            sf.updateFallbackDone = true
            try {
                if ((sf.requireActivity() as NewMainActivity).isSplashVisible()) {
                    sf.appUpdateManagerRustore.completeUpdate(AppUpdateOptions.Builder().appUpdateType(0).build())
                }
            } catch (e: Exception) {}
        }
    }
}
