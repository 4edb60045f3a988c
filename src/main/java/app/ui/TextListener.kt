package app.ui

import android.text.Editable
import android.text.TextWatcher

/** TextWatcher that runs [onChange] on every text change. */
class TextListener(private val onChange: (CharSequence?) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onChange(s)
    override fun afterTextChanged(s: Editable?) {}
}

/** TextWatcher that runs [onAfter] once an edit has been applied. */
class AfterTextListener(private val onAfter: (Editable?) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = onAfter(s)
}
