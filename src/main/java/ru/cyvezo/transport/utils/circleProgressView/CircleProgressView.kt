package ru.cyvezo.transport.utils.circleProgressView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Indeterminate circular loader: an arc of [setSpinningBarLength] degrees that turns by
 * [setSpinSpeed] degrees per frame while the view is shown.
 */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {
    private var barLength = 42f
    private var spinSpeed = 2.8f
    private var angle = 0f
    private val bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 4f * resources.displayMetrics.density
        color = 0xFF1565C0.toInt()
    }

    fun setSpinningBarLength(degrees: Float) {
        barLength = degrees
        invalidate()
    }

    fun setSpinSpeed(degreesPerFrame: Float) {
        spinSpeed = degreesPerFrame
    }

    fun setBarColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth / 2
        bounds.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        canvas.drawArc(bounds, angle, barLength, false, paint)
        if (isShown) {
            angle = (angle + spinSpeed) % 360f
            postInvalidateOnAnimation()
        }
    }
}
