/*
 * Moves a CardOperationFragment from its details screen to a PaymentMethodFragment added under the
 * tag "purchase_fragment". It turns navigation on and sets the toolbar title from the operation
 * type. Errors go to the fragment's handleError only while the given scope is still active.
 */
package app.main

import app.ui.PaymentMethodFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class PurchaseStartCoroutine(
    private val fragment: CardOperationFragment
) {
    public suspend operator fun invoke(scope: CoroutineScope) {
        // This runs outside the try, so its exceptions reach the caller instead of handleError.
        fragment.removeChildFragment(fragment.detailsFragment)

        try {
            fragment.cardListFragment = PaymentMethodFragment()
            val payFragment = fragment.childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.containerFrame, fragment.cardListFragment!!, "purchase_fragment")

            payFragment.commit()
            // Unlike the web and waiting screens, navigation stays enabled here, so the user can
            // go back from method selection.
            fragment.setNavigationEnabled(true)

            NewMainActivity.setToolbarTitle(
                8,
                if (fragment.sharedModel.operationItem!!.type == 0) fragment.getString(R.string.metro_pass_card) else fragment.getString(R.string.title_top_up),
                null as Long?,
                fragment.activity as NewMainActivity,
                false
            )

        } catch (error: Exception) {
            // Errors raised after the scope was cancelled are dropped, so no message or logout
            // follows a screen that is being torn down.
            if (scope.coroutineContext.isActive) {
                fragment.handleError(error)
            }
        }

    }

}
