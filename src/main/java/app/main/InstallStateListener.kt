package app.main

import android.os.Handler
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import ru.cyvezo.transport.activity.NewMainActivity

/**
 * The fallback route and the completion branch share updateFallbackDone, so only the first one to
 * run takes effect.
 */
class InstallStateListener(private val handler: Handler, private val sf: SplashFragment) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        // Every callback with status 1 schedules another PollingTask(4) after 15000 ms.
        if (state.installStatus() == 1) handler.postDelayed(PollingTask(sf, 4), 15000L)
        if (state.installStatus() == 2 && !sf.updateFallbackDone) {
            sf.observersReady = false
            sf.subtitle.setText(sf.getString(R.string.update_download_started))
        }
        // Any nonzero error code also triggers the fallback: the splash is refreshed and the next
        // screen opened.
        if ((state.installStatus() == 5 || state.installErrorCode() != 0) && !sf.updateFallbackDone) {
            sf.observersReady = false
            sf.updateFallbackDone = true
            sf.refreshSplashState()
            sf.routeNextScreen()
        }
        // 11 — обновление загружено
        if (state.installStatus() == 11) {
            // isReadyState is cleared even when the flag is already set.
            sf.observersReady = false
            // Unregistered before completing, so later states no longer reach this listener.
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
}
