/*
 * Same effect as hideDots: both dot views become invisible.
 */
package app.main

import android.view.View

fun hideDotsAlt(host: SplashFragment) {
    host.dotsFront.visibility = View.INVISIBLE
    host.dotsBack.visibility = View.INVISIBLE
}
