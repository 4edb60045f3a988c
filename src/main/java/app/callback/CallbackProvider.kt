package app.callback

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import app.ui.EmailCodeConfirmFragment
import com.raycoarana.codeinputview.CodeInputView

/** Keyboard action listener of a code input; [action] picks the screen it acts for. */
class CallbackProvider(private val target: Any, private val action: Int) : CodeInputView.OnEditorActionListener {
    override fun onEditorAction(view: View, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        when (action) {
            1 -> (target as EmailCodeConfirmFragment).confirmFromKeyboard()
            else -> return false
        }
        return true
    }
}
