/*
 * Touch listener whose behaviour is picked by kind, with target and extra cast to the types that
 * kind expects. Kind 0 plays a scale animation on press, and kind 1 and other values start a drag
 * on press. Every branch returns false, so the event is not consumed.
 */
package app.main

import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import app.cardlist.CardDetailsViewHolder
import app.cardlist.FavoriteCardHolder
import app.cardlist.FavoriteCardsAdapter
import app.cardlist.VirtualCardListAdapter

class ViewTouchScaleListener(
        private val kind: Int,
        private val target: Any,
        private val extra: Any
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return when (kind) {
            0 -> {
                // Action 0 is ACTION_DOWN; the view grows from 75% to full size around its centre
                // and keeps that size because fillAfter is set.
                if (event.action == 0) {
                    val pinScreen = extra as PinFragment
                    val scaleAnimation = ScaleAnimation(
                        0.75f, 1.0f, 0.75f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    // Duration in milliseconds comes from the screen's shakeAmount.
                    scaleAnimation.duration = pinScreen.shakeAmount
                    scaleAnimation.fillAfter = true
                    (target as View).startAnimation(scaleAnimation)
                }
                false
            }
            1 -> {
                // On ACTION_DOWN the holder is passed to itemTouchHelper.startDrag.
                if (event.actionMasked == 0) {
                    val adapter = target as FavoriteCardsAdapter
                    val holder = extra as FavoriteCardHolder
                    adapter.host.itemTouchHelper.startDrag(holder)
                }
                false
            }
            else -> {
                // Unlike kind 1, the helper here is nullable, so no drag starts when it is null.
                if (event.actionMasked == 0) {
                    val adapter = target as VirtualCardListAdapter
                    val holder = extra as CardDetailsViewHolder
                    adapter.callbacks.itemTouchHelper?.startDrag(holder)
                }
                false
            }
        }
    }
}
