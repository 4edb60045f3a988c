/*
 * Runs one deferred action on a CodeInputView; the view's flags are read when run() executes, not
 * when the runnable is built, so the latest request wins.
 */
package codeinput

import android.content.Context
import android.view.inputmethod.InputMethodManager

import ru.cyvezo.transport.utils.codeInputView.CodeInputView

// Mode 0 shows or hides the soft keyboard, any other mode redraws the view.
class CodeInputRunnable(val view: CodeInputView, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> if (view.showKeyboardRequested) {
                view.showKeyboard()
            } else {
                // With show not requested and hiding disabled, mode 0 does nothing.
                if (view.hideKeyboardEnabled) {
                    val mgr = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    mgr.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
            else -> view.invalidate()
        }
    }
}
