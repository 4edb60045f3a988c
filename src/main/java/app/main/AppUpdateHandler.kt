/*
 * Routes a Play Core AppUpdateInfo for SplashFragment by index: 0 passes it to handleUpdateInfo,
 * and any other index acts only when the update is already downloaded.
 */
package app.main

import com.google.android.play.core.appupdate.AppUpdateInfo
import ru.cyvezo.transport.activity.NewMainActivity

class AppUpdateHandler(private val sf: SplashFragment, private val index: Int) : Function1<AppUpdateInfo, Unit> {
    override fun invoke(appUpdateInfo: AppUpdateInfo) {
        when (index) {
            0 -> SplashFragment.handleUpdateInfo(sf, appUpdateInfo)
            else -> {
                // 11 — обновление загружено
                if (appUpdateInfo.installStatus() == 11) {
                    try { sf.appUpdateManager.unregisterListener(sf.appUpdateListener) } catch (e: Exception) {}
                    sf.saveUpdatePrefs()
                    sf.updateFallbackDone = true
                    try {
                        val act = sf.requireActivity() as NewMainActivity

                        // The update is completed only while the splash is visible. A detached
                        // fragment or a host that is not NewMainActivity throws here and is
                        // silently skipped, after prefs and the flag are already saved.
                        if (act.isSplashVisible()) sf.appUpdateManager.completeUpdate()
                    } catch (e: Exception) {}
                }
            }
        }
    }
}
