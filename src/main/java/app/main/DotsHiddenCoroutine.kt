/*
 * Hides the splash screen's front and back dot views together.
 */
package app.main

import android.view.View

fun hideDots(host: SplashFragment) {
    host.dotsFront.visibility = View.INVISIBLE
    host.dotsBack.visibility = View.INVISIBLE
}
