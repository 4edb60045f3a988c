/*
 * Handles observed values for a PurchaseFragment according to kind: card-state flags, errors,
 * created operations and a pay trigger. App.appVisible decides whether the host FastPayActivity or
 * the parent TransportCardFragment handles each one.
 */
package app.ui

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.events.CardActionEvent
import app.main.ShowPay
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import app.main.TransportCardFragment
import ru.cyvezo.transport.api.models.card.CardCreatedOperation

class CardEventObserver(
    private val fragment: PurchaseFragment,
    private val kind: Int,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        // Kinds 0 and anything above 2 cast the value to Boolean, so a null there fails. Kinds 1
        // and 2 return early on null.
        when (kind) {
            0 -> {
                // The casts assume a matching host: a FastPayActivity when the flag is set,
                // otherwise a TransportCardFragment parent. Either cast fails on any other host.
                if (App.appVisible) {

                    if (value as Boolean) {
                        (fragment.activity as FastPayActivity).setBackVisible(false)
                    } else {
                        (fragment.activity as FastPayActivity).resetVirtualCard()
                    }
                } else {
                    if (value as Boolean) {
                        (fragment.requireParentFragment() as TransportCardFragment).refreshCardData()
                    } else {
                        (fragment.requireParentFragment() as TransportCardFragment).hideLoader()
                    }
                }
                return
            }

            1 -> {
                val error = value as CardActionEvent? ?: return
                // Cleared for every non-null error, whichever host shows it.
                fragment.paymentDisplayed = false
                if (App.appVisible) {
                    (fragment.activity as FastPayActivity).showError(error.error)
                } else {
                    (fragment.requireParentFragment() as TransportCardFragment).handleError(error.error)
                }
                return
            }

            2 -> {
                val createdOperation = value as CardCreatedOperation? ?: return
                fragment.sharedViewModel.createdOperation = createdOperation
                return
            }

            else -> {
                if (value as Boolean) {
                    if (App.appVisible) {
                        val fastPayActivity = fragment.activity as FastPayActivity
                        // Launched on the activity's lifecycleScope, so the coroutine is cancelled
                        // when the activity is destroyed. A false value does nothing.
                        fastPayActivity.lifecycleScope.launch { ShowPay(fastPayActivity).show() }
                    } else {
                        (fragment.requireParentFragment() as TransportCardFragment).openOperationScreen()
                    }
                }
                return
            }
        }
    }
}
