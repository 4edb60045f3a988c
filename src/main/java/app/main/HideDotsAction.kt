/*
 * Hides the front and back dot views while keeping their layout space.
 */
package app.main

import android.view.View

internal class HideDotsAction(private val fragment: SplashFragment) {
    fun invoke() {
        fragment.dotsFront.visibility = View.INVISIBLE
        fragment.dotsBack.visibility = View.INVISIBLE
    }
}
