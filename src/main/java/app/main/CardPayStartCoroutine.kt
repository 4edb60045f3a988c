/*
 * Starts the payment step of a CardOperationFragment once card data is refreshed. If the created
 * operation already has a url, the start screen is swapped for a CardWebFragment, navigation is
 * turned off and the toolbar is retitled. Otherwise CardOperationRequestCoroutine is launched to
 * create the operation. All state lives on the passed fragment, and any exception inside the try
 * only hides the loader.
 */
package app.main

import androidx.lifecycle.lifecycleScope
import app.ui.CardWebFragment
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class CardPayStartCoroutine(
    private val fragment: CardOperationFragment
) {
    public suspend operator fun invoke() {
        CardOperationFragment.refreshCardData(fragment)
        try {
            // A non-null url means the operation was already created, so the web page can open at
            // once without another request.
            if (fragment.sharedModel.cardCreatedOperation?.url != null) {
                fragment.removeChildFragment(fragment.startFragment)
                fragment.webViewFragment = CardWebFragment()
                val payFragment = fragment.childFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).add(R.id.containerFrame, fragment.webViewFragment!!, "pay_fragment")
                payFragment.commit()

                fragment.setNavigationEnabled(false)
                NewMainActivity.setToolbarTitle(
                    8,
                    fragment.getString(R.string.transport_card),
                    null as Long?,
                    fragment.activity as NewMainActivity,
                    false
                )
            } else {
                // The request runs as its own job in the fragment's lifecycleScope, so its
                // exceptions are not caught by the surrounding try and it is cancelled with the
                // fragment's lifecycle.
                fragment.lifecycleScope.launch {
                    CardOperationRequestCoroutine(fragment)()
                }
            }
        } catch (error: Exception) {
            fragment.hideLoader()
        }
    }

}
