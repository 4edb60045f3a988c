package app.ui

import android.view.View
import androidx.lifecycle.viewModelScope
import app.coroutines.CoroutineLauncher
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem

/**
 * Mode 0 opens the payment method picker sheet. Any other mode starts the payment with the current
 * selection.
 */
class PaymethodActionListener(val fragment: PaymentMethodFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val f = fragment
                // With one card or none there is nothing to choose, so no sheet opens.
                if (f.cardItems.size > 1) {
                    val shownDialog = f.paymethodAdapter
                    // A sheet that is still visible is dismissed before a new one replaces it, so
                    // only one is ever on screen.
                    if (shownDialog != null && shownDialog.isVisible) {
                        f.paymethodAdapter?.dismiss()
                    }
                    val o = PaymethodBottomSheetDialog(f.cardItems, f.selectedPosition, f.root.getHeight())
                    f.paymethodAdapter = o
                    o.selectionListener = PaymethodSheetListener(f, 1)
                    o.show(f.mFragmentManager, "PaymethodBottomSheetDialog")
                }
            }
            else -> {
                val f = fragment
                // paymentDisplayed is set before the launch, so repeated taps start only one
                // payment.
                if (!f.paymentDisplayed) {
                    var paymethodItem: PaymethodItem? = null
                    // If selectedPosition is out of range or the item is not a PaymethodItem,
                    // paymethodItem stays null.
                    try {
                        paymethodItem = (f.cardItems[f.selectedPosition] as PaymethodItem)
                    } catch (e: Exception) {
                    }
                    f.paymentDisplayed = true
                    val viewModel = f.viewModel
                    val numberSource = f.sharedViewModel.numberSource
                    // With the saved number source, the number is looked up in savedNumbers by
                    // cardId. Otherwise the typed number is used.
                    val number = if (f.sharedViewModel.numberSource == f.sharedViewModel.savedNumberSource) {
                        val numbers = f.sharedViewModel.savedNumbers
                        val key = f.sharedViewModel.cardId!!
                        numbers[key]!!
                    } else {
                        f.sharedViewModel.enteredNumber
                    }
                    val cardId = f.sharedViewModel.cardId!!
                    val type = f.sharedViewModel.operation!!.type
                    val series = f.sharedViewModel.operation!!.series
                    val amount = f.sharedViewModel.amount!!
                    // useDefaultPaymethod replaces the user's selection with a type 1 item.
                    val paymethod = if (f.sharedViewModel.useDefaultPaymethod) PaymethodItem(type = 1) else paymethodItem
                    val checkBox = f.rememberCheckBox
                    val isChecked = checkBox.isChecked
                    val card = f.sharedViewModel.card
                    val cardInfo = f.sharedViewModel.cardInfo
                    val cardUid = f.sharedViewModel.cardUid
                    val paymethodPaymentCoroutine = PaymethodPaymentCoroutine(viewModel, cardInfo, cardUid, cardId, type, series, paymethod, amount, isChecked, card, numberSource, number, null)
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null, paymethodPaymentCoroutine, 3)
                }
            }
        }
    }
}
