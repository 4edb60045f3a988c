package app.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import app.ui.ClickDispatcher2
import ru.cyvezo.transport.R

/**
 * Yes/no dialog on the shared dialog layout. The positive button runs [confirmClickListener] and
 * then closes the dialog (ClickDispatcher2 action 21); the negative button runs its own listener.
 */
class ConfirmDialog(context: Context) {

    val dialog: Dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(true)
        setContentView(R.layout.dialog_stub)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setDimAmount(0.5f)
    }

    lateinit var confirmClickListener: View.OnClickListener

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setCancelable(cancelable: Boolean) {
        dialog.setCancelable(cancelable)
    }

    fun setTitle(text: String) = setText(R.id.dialog_title, text)

    fun setMessage(text: String) = setText(R.id.dialog_message, text)

    /** A null textColor keeps the layout's colour; empty text hides the button. */
    fun setPositiveButton(text: String, listener: View.OnClickListener, textColor: Int? = null) {
        confirmClickListener = listener
        setButton(R.id.dialog_positive_button, text, ClickDispatcher2(this, 21), textColor)
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener?, textColor: Int? = null) {
        setButton(R.id.dialog_negative_button, text, listener, textColor)
    }

    private fun setButton(id: Int, text: String, listener: View.OnClickListener?, textColor: Int?) {
        val tv = dialog.findViewById<TextView>(id)
        textColor?.let { tv.setTextColor(it) }
        tv.setOnClickListener(listener)
        setText(id, text)
    }

    // Empty text hides the view rather than leaving a blank gap.
    private fun setText(id: Int, text: String) {
        val tv = dialog.findViewById<TextView>(id)
        tv.text = text
        tv.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
