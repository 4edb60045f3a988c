/*
 * Shows the watermark drawable at wrap-content size with the shared view elevation; the init block
 * runs for both constructors, so the result is the same whether or not attributes are passed.
 */
package ru.pelraro.maps.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import ru.pelraro.maps.sdk.R

class WatermarkView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        setImageResource(R.drawable.ic_watermark)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        elevation = resources.getDimension(R.dimen.view_elevation)

        layoutParams = params
    }
}
