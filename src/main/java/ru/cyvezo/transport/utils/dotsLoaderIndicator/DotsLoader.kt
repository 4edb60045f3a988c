package ru.cyvezo.transport.utils.dotsLoaderIndicator

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.ui.LayoutChangeListener

/**
 * Row of round dots that pulse one after another while something loads. A static loader
 * ([staticLayer]) shows the dots at half scale without animating. Set up on its first global
 * layout (see LayoutChangeListener kind 1).
 */
class DotsLoader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    var dotsCount = 3
    var dotColor = Color.WHITE
    var dotSize = (8 * resources.displayMetrics.density).toInt()
    var staticLayer = false
    var animDuration = 500L

    var dotsArray: Array<View?> = arrayOfNulls(dotsCount)
    private val animators = ArrayList<ValueAnimator>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        buildDots()
        viewTreeObserver.addOnGlobalLayoutListener(LayoutChangeListener(this, 1))
    }

    private fun buildDots() {
        removeAllViews()
        dotsArray = arrayOfNulls(dotsCount)
        val margin = dotSize / 2
        for (index in 0 until dotsCount) {
            val dot = View(context)
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(dotColor)
            }
            val params = LayoutParams(dotSize, dotSize)
            params.setMargins(margin, margin, margin, margin)
            addView(dot, params)
            dotsArray[index] = dot
        }
    }

    override fun onDetachedFromWindow() {
        animators.forEach { it.cancel() }
        animators.clear()
        super.onDetachedFromWindow()
    }

    companion object {
        /** Starts the endless pulse: each dot scales 1 -> 0.5 -> 1, shifted by its index. */
        @JvmStatic
        fun startAnimation(loader: DotsLoader) {
            loader.animators.forEach { it.cancel() }
            loader.animators.clear()
            val step = loader.animDuration / maxOf(loader.dotsCount, 1)
            loader.dotsArray.forEachIndexed { index, dot ->
                if (dot == null) return@forEachIndexed
                val animator = ObjectAnimator.ofPropertyValuesHolder(
                    dot,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.5f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.5f, 1f),
                )
                animator.duration = loader.animDuration
                animator.startDelay = step * index
                animator.repeatCount = ValueAnimator.INFINITE
                animator.start()
                loader.animators.add(animator)
            }
        }
    }
}
