/*
 * Shows the detail screen for one operation in FastPayActivity, switching to modeSecondary first.
 * It builds an OperationDetailFragment from operationId, the optional operationItem and the shared
 * card number, then stores it as lockFragment. It adds that fragment under
 * "operations_info_fragment" over whichever screen is current: confirmFragment when it is visible,
 * otherwise keypadFragment. The toolbar then shows the info title with the formatted operation
 * number as its subtitle.
 */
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

        try {
            activity.lockFragment = OperationDetailFragment(
                operationId,
                operationItem,
                activity.getSharedCardInfoViewModel().getCardNumber(),
                false
            )

            val isConfirmVisible = activity.confirmFragment?.isVisible ?: false
            if (isConfirmVisible) {
                androidx.fragment.app.a_2(activity.supportFragmentManager).apply {
                    e(R.anim.screen_enter_over, R.anim.screen_hold)
                    k(activity.confirmFragment!!)
                    c(R.id.content_fragment_container, activity.lockFragment!!, "operations_info_fragment", 1)
                    h()
                }
            } else {
                androidx.fragment.app.a_2(activity.supportFragmentManager).apply {
                    e(R.anim.screen_enter_right, R.anim.screen_hold)
                    // This branch needs keypadFragment to be set. If it is null, the double-bang
                    // throws, the catch below drops the rest of the call, and the toolbar is left
                    // unchanged.
                    k(activity.keypadFragment!!)
                    c(R.id.content_fragment_container, activity.lockFragment!!, "operations_info_fragment", 1)
                    h()
                }
            }

            activity.setHomeButtonEnabled(true)
              activity.setToolbarTitles(
                  activity.getString(R.string.title_operation_info),
                  String.format(
                      activity.getString(R.string.operation_number_format),
                      operationId
                  ),
                  false
              )

        } catch (_ignored: Exception) {
        }
    }
}
