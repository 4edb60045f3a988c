package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import com.raycoarana.codeinputview.CodeInputView

/**
 * Digit listener of a code field. kind 1: the sign-up confirm screen, which keeps the typed code
 * in its view model and shows the confirm button once all four digits are in.
 */
class CodeInputListener(private val fragment: Fragment, private val kind: Int) :
    CodeInputView.OnDigitInputListener {
    override fun onInput(digit: Char) {
        if (kind != 1) return
        val f = fragment as SignupConfirmFragment
        val code = f.codeInputView.getCode()
        f.signupViewModel.enteredCode.value = code
        f.signupViewModel.isCodeComplete.value = code.length == 4
        f.buttonConfirm.visibility = if (code.length == 4) View.VISIBLE else View.INVISIBLE
    }
}
