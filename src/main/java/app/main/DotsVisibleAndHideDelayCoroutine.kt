/*
 * Shows both dot views and clears firstLaunch, then posts PollingTask with code 5 on the main
 * looper after 3000 ms.
 */
package app.main

import android.os.Handler
import android.os.Looper
import android.view.View

fun showDotsVisibleAndHideDelay(host: SplashFragment) {
    host.dotsFront.visibility = View.VISIBLE
    host.dotsBack.visibility = View.VISIBLE
    host.firstLaunch = false
    Handler(Looper.getMainLooper()).postDelayed(
        PollingTask(host, 5),
        3000
    )
}
