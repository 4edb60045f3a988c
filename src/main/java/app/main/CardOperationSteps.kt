package app.main

import androidx.fragment.app.Fragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.SharedCardInfoViewModel
import ru.cyvezo.transport.api.models.card.CardCreatedOperation

/** The screen now shown in the card flow's container, which the next step replaces. */
val CardOperationFragment.detailsFragment: Fragment?
    get() = childFragmentManager.findFragmentById(R.id.containerFrame)

/** The screen the payment page replaces: the one now shown in the container. */
val CardOperationFragment.startFragment: Fragment?
    get() = childFragmentManager.findFragmentById(R.id.containerFrame)

/** Takes [fragment] out of the card flow; a null or detached screen is skipped. */
fun CardOperationFragment.removeChildFragment(fragment: Fragment?) {
    if (fragment == null || !fragment.isAdded || fragment.parentFragmentManager !== childFragmentManager) return
    childFragmentManager.beginTransaction().remove(fragment).commit()
}

/** The operation created for the payment, with its payment page URL when the server gave one. */
val SharedCardInfoViewModel.cardCreatedOperation: CardCreatedOperation?
    get() = createdOperation

/**
 * No payment page came with the created operation: the spinner is cleared and the shared card
 * info is requested again, as the fast-pay flow does.
 */
class CardOperationRequestCoroutine(private val fragment: CardOperationFragment) {
    suspend operator fun invoke() {
        fragment.hideLoading()
        fragment.sharedModel.refresh()
    }
}
