package ru.cyvezo.transport.activity

import android.view.View
import app.main.AmountFragmentCoroutine
import app.main.ShowBalanceFragment
import app.main.ShowChangeRateFragment
import app.main.ShowOperationInfoFragment
import app.main.ShowOperationsListFragment
import app.main.hideLoadViewsJob
import app.main.purchaseFlow
import app.main.selectPaymentFlow
import app.main.showVirtualCardJob
import ru.cyvezo.transport.api.models.operation.OperationItem

/**
 * The screens of the fast-pay flow, each put into the activity's one content container by its
 * helper in app.main. The steps mirror the card flow of the main screen (CardOperationFragment).
 */
object FastPayFlowUtils {

    /** The purchase screen (pay method and sum), the root of the pay steps. */
    suspend fun closeRoot(activity: FastPayActivity) = activity.purchaseFlow()

    /** The pay method selection, shown instead of the purchase screen for the auth purchase types. */
    suspend fun handleBackWithAuth(activity: FastPayActivity, root: Boolean) = activity.selectPaymentFlow(root)

    /** The blue header background behind the PIN pad and the colored toolbar. */
    fun setBackgroundRequested(activity: FastPayActivity, requested: Boolean) {
        activity.blueBG.visibility = if (requested) View.VISIBLE else View.GONE
    }

    fun hideLoading(activity: FastPayActivity) = activity.hideLoadViewsJob()

    /** The amount input of the selected operation. */
    fun showLoadingScreen(activity: FastPayActivity, root: Boolean) = AmountFragmentCoroutine(activity, root).invoke()

    /** The card balance (sectors) screen. */
    fun openCardScreen(activity: FastPayActivity, showConfirm: Boolean) = ShowBalanceFragment(activity, showConfirm).show()

    /** The change-rate screen of the selected operation. */
    fun openConfirmScreen(activity: FastPayActivity, showCancel: Boolean) = ShowChangeRateFragment(activity, showCancel).show()

    /** The operations list of the card. */
    fun openPinScreen(activity: FastPayActivity, showInternal: Boolean) = ShowOperationsListFragment(activity, showInternal).show()

    /** The virtual card screen that starts the flow. */
    fun startFlow(activity: FastPayActivity, showInternal: Boolean, backStack: Boolean, logout: Boolean, restart: Boolean) =
        activity.showVirtualCardJob(showInternal, backStack, null, logout, restart)

    /** The details of one operation of the card. */
    fun processOperation(activity: FastPayActivity, operationId: Int, operationItem: OperationItem?) =
        ShowOperationInfoFragment(activity, operationId, operationItem).show()
}
