/*
 * Handles the choice of a card by its id. Each branch first resets operationsMap in the shared
 * view model and stores the id in colorOverride. With type 0 it takes the card's first operation
 * of type 0 from checkResults. If that operation has a fixed amount, it stores min in pendingColor
 * and goes straight on; otherwise it opens amount entry. Any other type goes straight to
 * confirmation. App.appVisible decides whether FastPayActivity or the parent CardOperationFragment
 * gets the call.
 */
package app.ui

import app.main.CardOperationFragment
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.api.models.card.CardCheckResult

class CardOptionsCallback(val fragment: FastPayFragment2, val type: Int) :
    Function1<Int, Unit> {
    override fun invoke(cardId: Int) {
        when (type) {
            0 -> {
                fragment.sharedViewModel.operationsMap = HashMap()
                fragment.sharedViewModel.colorOverride = cardId

                val cardResult =
                    fragment.sharedViewModel.checkResults[cardId]!! as CardCheckResult
                // first throws NoSuchElementException when the card lists no operation of type 0,
                // and checkResults[cardId]!! throws when the id has no result.
                fragment.sharedViewModel.selectedOperation =
                    cardResult.options!!.availableOperations!!.first { it.type == 0 }
                // Equal bounds such as min = max = 100 leave nothing to enter, so the amount step
                // is skipped.
                if (fragment.sharedViewModel.selectedOperation!!.min == fragment.sharedViewModel.selectedOperation!!.max) {
                    // сумма фиксированная
                    fragment.sharedViewModel.pendingColor = fragment.sharedViewModel.selectedOperation!!.min
                    if (App.appVisible) (fragment.activity as FastPayActivity).handleBackWithAuth(false) else (fragment.requireParentFragment() as CardOperationFragment).checkLimits(false)
                } else {
                    if (App.appVisible) (fragment.activity as FastPayActivity).openAmountScreen(false) else (fragment.requireParentFragment() as CardOperationFragment).fetchFirstPage(false)
                }
            }

            else -> {
                fragment.sharedViewModel.operationsMap = HashMap()
                fragment.sharedViewModel.colorOverride = cardId
                if (App.appVisible) (fragment.activity as FastPayActivity).openConfirmScreen(false) else (fragment.requireParentFragment() as CardOperationFragment).showCardScreen(false)
            }
        }
    }
}
