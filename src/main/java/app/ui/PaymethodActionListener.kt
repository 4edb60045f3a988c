/*
 * Handles two buttons on the payment-method screen, with mode choosing the action. Mode 0 opens a
 * bottom sheet listing the card items when there is more than one, closes any sheet still showing
 * and wires the new sheet to a PaymethodSheetListener. Other modes start the purchase once: they
 * gather the selected payment method and the shared view model's card, operation and amount
 * fields, then launch a CardCreationJob in the purchase view model's scope.
 */
package app.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import a.CoroutineLauncher
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem

class PaymethodActionListener(val fragment: PaymentMethodFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val f = fragment
                if (f.cardItems.size > 1) {
                    val shownDialog = f.paymethodAdapter
                    // Only one sheet is kept: a visible earlier one is closed before its
                    // replacement is stored in paymethodAdapter.
                    if (shownDialog != null && shownDialog.isVisible) {
                        f.paymethodAdapter?.dismiss()
                    }
                    val o = PaymethodBottomSheetDialog(f.cardItems, f.selectedPosition, f.rootView.height)
                    f.paymethodAdapter = o
                    o.selectionListener = PaymethodSheetListener(f, 1)
                    o.show(f.parentFragmentManager, "PaymethodBottomSheetDialog")
                }
            }
            else -> {
                val f = fragment
                if (!f.paymentDisplayed) {
                    var paymethodItem: PaymethodItem? = null
                    // An out-of-range position or an item that is not a PaymethodItem leaves the
                    // method null instead of failing.
                    try {
                        paymethodItem = (f.cardItems[f.selectedPosition] as PaymethodItem)
                    } catch (e: Exception) {
                    }
                    // The flag is set before the launch, so repeated taps do not start a second
                    // payment; nothing here clears it.
                    f.paymentDisplayed = true
                    val viewModel = f.purchaseViewModel
                    // The number and its format index are the ones the purchase screen shows.
                    val numberSource = f.sharedViewModel.lastIndex
                    val number = f.sharedViewModel.stateNumber
                    // The sector the product is bought for.
                    val cardId = f.sharedViewModel.colorOverride!!
                    val type = f.sharedViewModel.selectedOperation!!.type
                    val series = f.sharedViewModel.selectedOperation!!.series
                    val amount = f.sharedViewModel.pendingColor!!
                    // In edit mode only the SBP option is offered, so a type 1 item replaces the
                    // user's selection.
                    val paymethod = if (f.sharedViewModel.isEditing) PaymethodItem(type = 1) else paymethodItem
                    val checkBox = f.rememberCheckBox
                    val isChecked = checkBox.isChecked
                    val card = f.sharedViewModel.selectedCard
                    val cardInfo = f.sharedViewModel.cardInfo
                    val cardUid = f.sharedViewModel.stateNumber
                    val paymethodPaymentCoroutine = CardCreationJob(viewModel, cardInfo, cardUid, cardId, type, series, paymethod, amount, isChecked, card, numberSource, number)
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null, paymethodPaymentCoroutine, 3)
                }
            }
        }
    }
}
