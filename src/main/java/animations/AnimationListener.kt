package animations

import android.view.animation.Animation
import app.cardlist.NewsAdapter2

/**
 * Listener of a list row's entry animation; kind 1 is the news list, kind 3 the trip list. When a row's animation ends,
 * the stagger restarts from the next row to come, so rows bound later do not wait behind the
 * offsets of rows already shown.
 */
class AnimationListener(private val receiver: Any, private val kind: Int) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        if (kind == 1) {
            val adapter = receiver as NewsAdapter2
            adapter.animationBasePosition = adapter.lastAnimatedPosition + 1
        } else if (kind == 3) {
            val adapter = receiver as app.cardlist.TripAdapter
            adapter.animationBasePosition = adapter.lastAnimatedPosition + 1
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
