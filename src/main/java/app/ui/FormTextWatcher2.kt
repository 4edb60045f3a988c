/*
 * Watches form text fields, with mode picking the behaviour: mode 0 validates a signup email, and
 * any other mode reformats a card number as it is typed. For mode 0, each change matches the email
 * field against the platform email pattern; a match enables the button and sets isChecked to
 * false, and a miss does the reverse. Other modes act in onTextChanged and rewrite the text once
 * it is longer than three characters.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.analytics2.AppUtils
import java.util.regex.Pattern

class FormTextWatcher2(val owner: Fragment, val mode: Int) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        val resolvedInt = mode
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        when (mode) {
            0 -> {}
            else -> {
                // Inputs of three characters or fewer are left alone; for example, "1234" is the
                // first length that gets reformatted.
                if (charSequence != null && charSequence.length != 0 && charSequence.length > 3) {
                    // The watcher is detached around setText so the rewrite does not fire
                    // onTextChanged again. Whitespace is stripped first so spacing is rebuilt from
                    // scratch.
                    // CardNumberFragment and VirtualCardBottomSheetFragment both name the field cardNumberEditText.
                    val edit = if (owner is VirtualCardBottomSheetFragment) owner.cardNumberEditText else (owner as CardNumberFragment).cardNumberEditText
                    (edit as TextView).removeTextChangedListener(this)
                    (edit as TextView).setText(AppUtils.formatCardNumber(Pattern.compile("\\s+").matcher(charSequence.toString()).replaceAll(""), false))
                    // The cursor is placed after the rewritten text so typing continues at the
                    // end.
                    edit.setSelection(edit.text!!.length)
                    (edit as TextView).addTextChangedListener(this)
                }
            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                val f = owner as SignupEmailFragment
                (f.signupViewModel.isChecked as MutableLiveData<Boolean>).setValue(!Patterns.EMAIL_ADDRESS.matcher(f.editEmail.text.toString()).matches())
                f.signupViewModel.buttonEnabled.setValue(Patterns.EMAIL_ADDRESS.matcher(f.editEmail.text.toString()).matches())
            }
            else -> {}
        }
    }
}
