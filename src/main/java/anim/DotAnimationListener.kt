package anim

import android.view.animation.Animation
import android.widget.TextView
import ru.cyvezo.transport.utils.padHelper.IndicatorDots

/**
 * Turns the digit at index back into a plain dot once its shrink animation ends, on the row's own
 * message queue. The swap is skipped when that child is gone or no longer a digit. kind is the
 * caller's tag (1 for the PIN row).
 */
class DotAnimationListener(
    private val dots: IndicatorDots,
    private val index: Int,
    private val kind: Int
) : Animation.AnimationListener, Runnable {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        dots.post(this)
    }

    override fun run() {
        if (index < dots.childCount && dots.getChildAt(index) is TextView) {
            dots.removeViewAt(index)
            dots.addView(IndicatorDots.createDot(dots), index)
        }
    }
}
