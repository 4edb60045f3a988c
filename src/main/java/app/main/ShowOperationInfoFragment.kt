package app.main

import ru.cyvezo.transport.R
import app.ui.OperationDetailFragment
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.api.models.operation.OperationItem

class ShowOperationInfoFragment(
    private val activity: FastPayActivity,
    private val operationId: Int,
    private val operationItem: OperationItem?
) {

    fun show() {
        activity.applyMode(activity.modeSecondary, null)

        // Any exception in this block is swallowed. The mode applied above and lockFragment, if
        // already assigned, are kept as they are.
        try {
            activity.lockFragment = OperationDetailFragment(
                operationId,
                operationItem,
                activity.getSharedCardInfoViewModel().getCardNumber(),
                false
            )

            val isConfirmVisible = activity.confirmFragment?.isVisible ?: false
            // A visible confirmFragment is the one passed along with the new detail fragment.
            // Otherwise keypadFragment is used and has to be non-null.
            if (isConfirmVisible) {
                androidx.fragment.app.a_2(activity.supportFragmentManager).apply {
                    e(2130772000, 2130772003)
                    k(activity.confirmFragment!!)
                    c(R.id.content_fragment_container, activity.lockFragment!!, "operations_info_fragment", 1)
                    h()
                }
            } else {
                androidx.fragment.app.a_2(activity.supportFragmentManager).apply {
                    e(2130772002, 2130772003)
                    k(activity.keypadFragment!!)
                    c(R.id.content_fragment_container, activity.lockFragment!!, "operations_info_fragment", 1)
                    h()
                }
            }

            activity.setHomeButtonEnabled(true)
              // operationId is inserted into the subtitle format string, so its placeholder has to
              // accept an Int.
              activity.setToolbarTitles(
                  activity.getString(2131951686),
                  String.format(
                      activity.getString(2131951733),
                      operationId
                  ),
                  false
              )

        } catch (_ignored: Exception) {
        }
    }
}
