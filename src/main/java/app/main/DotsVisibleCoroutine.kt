/*
 * Makes the splash screen's front and back dot views visible.
 */
package app.main

import android.view.View

fun showDotsVisible(host: SplashFragment) {
    host.dotsFront.visibility = View.VISIBLE
    host.dotsBack.visibility = View.VISIBLE
}
