/*
 * Shows both dot views, with the same effect as showDotsVisible and its Alt.
 */
package app.main

import android.view.View

fun showDotsVisibleFrontBack(host: SplashFragment) {
    host.dotsFront.visibility = View.VISIBLE
    host.dotsBack.visibility = View.VISIBLE
}
