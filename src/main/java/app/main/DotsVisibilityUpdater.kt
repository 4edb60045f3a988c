/*
 * Makes both SplashFragment dot views, front and back, visible together.
 */
package app.main

import android.view.View

class DotsVisibilityUpdater(private val sf: SplashFragment) {
    fun invoke() {
        sf.dotsFront.visibility = View.VISIBLE
        sf.dotsBack.visibility = View.VISIBLE
    }
}
