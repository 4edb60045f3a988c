/*
 * Moves a CardOperationFragment from its details screen to a CardCreatedFragment added under the
 * tag "pay_waiting_fragment". It turns navigation off and sets the toolbar title from the
 * operation type. Any failure in those steps closes the main screen instead.
 */
package app.main

import app.ui.CardCreatedFragment
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class PayWaitingStartCoroutine(
    private val fragment: CardOperationFragment
) {
    public suspend operator fun invoke() {
        // This runs outside the try, so an exception here reaches the caller instead of closing
        // the screen.
        fragment.removeChildFragment(fragment.detailsFragment)

        try {
            fragment.balanceFragment = CardCreatedFragment()
            val payFragment = fragment.childFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).add(R.id.containerFrame, fragment.balanceFragment!!, "pay_waiting_fragment")

            payFragment.commit()
            fragment.setNavigationEnabled(false)

            // Type 0 gives the metro pass title, any other type the top-up title. A null
            // operationItem throws here and ends in the catch below.
            NewMainActivity.setToolbarTitle(
                8,
                if (fragment.sharedModel.operationItem!!.type == 0) fragment.getString(R.string.metro_pass_card) else fragment.getString(R.string.title_top_up),
                null as Long?,
                fragment.activity as NewMainActivity,
                false
            )

        } catch (error: Exception) {
            // Errors while closing are swallowed, so the coroutine always returns normally from
            // this branch.
            try {
                fragment.closeMainScreen()
            } catch (_: Exception) { }
        }

    }

}
