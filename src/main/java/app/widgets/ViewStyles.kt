package app.widgets

import android.widget.TextView
import androidx.core.content.ContextCompat

/** Small view-styling helpers of the app's screens. */
object ViewStyles {
    /** Sets the text colour of [view] from the colour resource [colorRes]. */
    @JvmStatic
    fun applyColor(view: TextView, colorRes: Int) {
        view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }
}
