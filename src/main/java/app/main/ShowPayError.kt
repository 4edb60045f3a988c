package app.main

import androidx.fragment.app.a_2
import app.ui.CardInfoFragment2
import ru.cyvezo.transport.activity.FastPayActivity

internal class ShowPayError(private val activity: FastPayActivity) {

    fun show() {
        activity.applyMode(activity.modePrimary, null)
        // Any exception here is swallowed, including a null operationItem in the title lookup. The
        // mode applied above stays in effect.
        try {
            activity.infoFragment = CardInfoFragment2()
            a_2(activity.supportFragmentManager).apply {
                e(2130772000, 2130772003)
                d(2131362139, activity.infoFragment!!, "pay_error_fragment")
            }.h()
            activity.setHomeButtonEnabled(false)
            activity.setToolbarTitles(
                activity.getString(
                    if (activity.getSharedCardInfoViewModel().operationItem!!.type == 0)
                        2131951687
                    else
                        2131951688
                ),
                null,
                false
            )
        } catch (_: Exception) {
        }
    }
}
