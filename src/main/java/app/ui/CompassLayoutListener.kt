/*
 * A one-shot layout listener. On the first layout change, it sets the compass view's height to the
 * location button's width. It then removes itself and the given global layout listener.
 */
package app.ui

import android.view.View

class CompassLayoutListener(
    private val fragment: MapCameraFragment,
    private val globalLayoutListener: LayoutListener
) : View.OnLayoutChangeListener {
    
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        view.removeOnLayoutChangeListener(this)
        fragment.myCompassView.layoutParams.height = fragment.myLocationButtonView.layoutParams.width
        fragment.myCompassView.requestLayout()
        fragment.root.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }
}
