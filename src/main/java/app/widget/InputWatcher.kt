package app.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.ui.DispatchRunnable

/**
 * Collects edits of a text field and hands them to [onSettled] once per frame: the first edit
 * posts the hand-over, later edits before it runs only update the text.
 */
class InputWatcher(private val host: View, private val onSettled: (String) -> Unit) : TextWatcher {
    /** Set while a hand-over is posted and has not run yet. */
    var pending = false

    private var text = ""

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        text = s?.toString() ?: ""
        if (!pending) {
            pending = true
            host.post {
                DispatchRunnable(this, 18).run()
                onSettled(text)
            }
        }
    }
}
