/*
 * Custom Material snackbar content that inflates layout_snackbar into itself when constructed.
 * Both ContentViewCallback animation hooks are left empty, so the content runs no enter or exit
 * animation of its own.
 */
package ru.cyvezo.transport.utils.snackbar

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.snackbar.ContentViewCallback

import ru.cyvezo.transport.R

class BottomSnackbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle),
    ContentViewCallback {
    init {
        View.inflate(context, R.layout.layout_snackbar, this)
    }

    override fun animateContentIn(delay: Int, duration: Int) {
        //doNothing
    }

    override fun animateContentOut(delay: Int, duration: Int) {
        //doNothing
    }
}
