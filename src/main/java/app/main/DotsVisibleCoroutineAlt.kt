/*
 * Same effect as showDotsVisible: both dot views become visible.
 */
package app.main

import android.view.View

fun showDotsVisibleAlt(host: SplashFragment) {
    host.dotsFront.visibility = View.VISIBLE
    host.dotsBack.visibility = View.VISIBLE
}
