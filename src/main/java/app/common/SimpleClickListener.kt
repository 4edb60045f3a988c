package app.common

import android.view.View

/** Click listener of a view that only absorbs taps (e.g. the shield over a locked field); [kind] names the view. */
class SimpleClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
