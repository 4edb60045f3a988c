package app.sheet

import android.view.View
import androidx.fragment.app.FragmentManager
import app.ui.DispatchRunnable
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A notice shown as a bottom sheet that closes itself after a delay. */
class NotificationBar(private val host: View) {
    /** The sheet on screen, null once none was shown. */
    var shopProvider: BottomSheetDialogFragment? = null

    fun show(fragmentManager: FragmentManager, sheet: BottomSheetDialogFragment, delayMs: Long) {
        shopProvider = sheet
        sheet.show(fragmentManager, TAG)
        host.postDelayed(DispatchRunnable(this, 3), delayMs)
    }

    private companion object {
        const val TAG = "notification_bar"
    }
}
