/*
 * Routes clicks by kind: kind 0 calls startScanner(0) on the host's NewMainActivity, and every
 * other kind sends IME_ACTION_DONE to the host's card number field, as a keyboard Done would.
 */
package app.ui

import android.view.View
import android.view.inputmethod.EditorInfo
import ru.cyvezo.transport.activity.NewMainActivity

class ButtonClickListener3(
    private val host: CardNumberFragment,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (host.activity as NewMainActivity).startScanner(0)
            1 -> host.cardNumberEditText.onEditorAction(
                EditorInfo.IME_ACTION_DONE
            )
            else -> host.cardNumberEditText.onEditorAction(
                EditorInfo.IME_ACTION_DONE
            )
        }
    }
}
