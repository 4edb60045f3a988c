/*
 * Moves a ConstraintLayout Guideline to the position given by each emitted Float. Types 0 and 1
 * require a non-null guideline and throw NullPointerException without one. Any other type skips
 * the update when the guideline is null.
 */
package app.ui

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer

class GuidelineBinder(private val guideline: Guideline?, private val type: Int) : Observer<Float> {
    override fun onChanged(value: Float) {
        when (type) {
            0 -> {
                val circularProgress: View = guideline!!
                val currentState = circularProgress.layoutParams as ConstraintLayout.LayoutParams
                // guidePercent is a fraction of the parent: for example, 0.25 puts the guideline a
                // quarter of the way in. Assigning layoutParams back and requesting layout makes
                // the change take effect.
                currentState.guidePercent = value
                circularProgress.layoutParams = currentState
                circularProgress.requestLayout()
            }
            1 -> {
                val primaryIcon: View = guideline!!
                val currentState = primaryIcon.layoutParams as ConstraintLayout.LayoutParams
                currentState.guidePercent = value
                primaryIcon.layoutParams = currentState
                primaryIcon.requestLayout()
            }
            else -> {
                val netId: View? = guideline
                if (netId != null) {
                    val currentState = netId.layoutParams as ConstraintLayout.LayoutParams
                    currentState.guidePercent = value
                    netId.layoutParams = currentState
                    netId.requestLayout()
                }
            }
        }
    }

}
