/*
 * Posts a DotAnimationListener for index onto mIndicatorDots and ignores any exception.
 */
package app.main

internal class IndicatorPostAction(
    private val fragment: PinFragment,
    private val index: Int
) {

    operator fun invoke() {
        try {
            fragment.mIndicatorDots.post(anim.DotAnimationListener(fragment.mIndicatorDots, index, 1))
        } catch (e: Exception) {
        }
    }
}
