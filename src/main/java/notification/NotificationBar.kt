package notification

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentManager
import com.google.android.material.snackbar.Snackbar

/**
 * The app's one message bar at the bottom of the screen. Its text, button and listener are kept in
 * static fields that callers clear and set before each show(); the bar itself is a Material snackbar on
 * the view of the screen shown by [fragmentManager]. duration follows Snackbar's lengths (-2 stays
 * until dismissed, -1 short, 0 long) or is a time in milliseconds.
 */
class NotificationBar(val kind: Int = 0) {

    /** What the caller sees of a shown bar. */
    class Content(private val bar: Snackbar) {
        val isVisible: Boolean get() = bar.isShown
    }

    var duration: Int = Snackbar.LENGTH_LONG

    var content: Content? = null
        private set

    private var bar: Snackbar? = null

    companion object {
        @JvmField var message: String = ""
        @JvmField var buttonText: String = ""
        @JvmField var listener: View.OnClickListener? = null
        @JvmField var handler: Handler? = Handler(Looper.getMainLooper())
        @JvmField var fragmentManager: FragmentManager? = null
        @JvmField var instance: NotificationBar? = null

        /** Empties the texts and the listener and drops pending callbacks. */
        @JvmStatic
        fun clear() {
            message = ""
            buttonText = ""
            listener = null
            handler?.removeCallbacksAndMessages(null)
        }
    }

    fun show() {
        dismiss()
        val anchor = fragmentManager?.fragments?.lastOrNull { it.isAdded && it.view != null }?.view ?: return
        val snackbar = Snackbar.make(anchor, message, duration)
        if (buttonText.isNotEmpty()) {
            val onClick = listener
            snackbar.setAction(buttonText) { v -> onClick?.onClick(v) }
        }
        bar = snackbar
        content = Content(snackbar)
        snackbar.show()
    }

    fun dismiss() {
        bar?.dismiss()
        bar = null
        content = null
    }
}
