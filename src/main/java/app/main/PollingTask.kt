/*
 * Runnable that carries out one of several splash-screen actions chosen by type. Types 0 and 1
 * poll network availability once a second until the fragment is paused, then dismiss the snackbar
 * and route onward. Types 2 and 4 run a one-time fallback refresh. Type 3 hands off to the main
 * activity's launch handling and any other type opens sign-up; both mark firstLaunch when the cast
 * or call throws.
 */
package app.main

import app.analytics2.AppUtils
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.NewMainActivity

class PollingTask(private val fragment: SplashFragment, private val type: Int) : Runnable {
    override fun run() {
        val splashFragment = fragment
        when (type) {
            0 -> {
                // The loop exits silently once paused turns true from outside. An interrupted
                // sleep is swallowed, so interruption alone does not stop polling.
                while (!splashFragment.paused) {
                    if (AppUtils.isNetworkAvailable()) {
                        try {
                            (splashFragment.activity as BaseActivity).snackbar?.dismiss()
                        } catch (e: Exception) {}
                        splashFragment.routeNextScreen()
                        return
                    }
                    try {
                        Thread.sleep(1000L)
                    } catch (e: InterruptedException) {
                    }
                }
                return
            }
            1 -> {
                while (!splashFragment.paused) {
                    if (AppUtils.isNetworkAvailable()) {
                        // Unlike type 0, this sets paused before routing, which also ends any
                        // other loop on the same fragment that checks the flag.
                        splashFragment.paused = true
                        try {
                            (splashFragment.activity as BaseActivity).snackbar?.dismiss()
                        } catch (e: Exception) {}
                        splashFragment.routeNextScreen()
                        return
                    }
                    try {
                        Thread.sleep(1000L)
                    } catch (e: InterruptedException) {
                    }
                }
                return
            }
            2 -> {
                // updateFallbackDone makes this fallback run at most once per fragment, even when
                // both a type 2 and a type 4 task run.
                if (!splashFragment.updateFallbackDone) {
                    splashFragment.updateFallbackDone = true
                    splashFragment.refreshSplashState()
                    splashFragment.routeNextScreen()
                }
                return
            }
            3 -> {
                try {
                    (splashFragment.requireActivity() as BaseActivity).snackbar?.dismiss()
                } catch (e: Exception) {}
                try {
                    (splashFragment.activity as NewMainActivity).handleLaunch()
                    return
                } catch (e: Exception) {
                    splashFragment.firstLaunch = true
                    return
                }
            }
            4 -> {
                if (!splashFragment.updateFallbackDone) {
                    splashFragment.updateFallbackDone = true
                    splashFragment.refreshSplashState()
                    splashFragment.routeNextScreen()
                }
                return
            }
            else -> {
                try {
                    (splashFragment.activity as NewMainActivity).showSignUp(false)
                    return
                } catch (e: Exception) {
                    splashFragment.firstLaunch = true
                    return
                }
            }
        }
    }
}
