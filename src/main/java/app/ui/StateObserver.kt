/*
 * Routes observed values into a fragment, with action fixing how each value is cast and used.
 * Codes 0-3 launch error-display jobs in the fragment's lifecycle scope, 4 refreshes either cards
 * or home, 5 stores the card list, and 6 handles a card action event. Any other code shows a
 * dialog and the support screen when the value is true.
 */
package app.ui

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.events.CardActionEvent
import ru.cyvezo.transport.api.models.card.CardListItem
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

class StateObserver(val action: Int, val fragment: ActivityBoundFragmentA) : Observer<Any?> {


    override fun onChanged(value: Any?) {


        // Each branch casts the value without checking, so the action code must match the type of
        // the observed value or the first change throws.
        when(action) {

            0 -> fragment.lifecycleScope.launch { EmailErrorSetter(fragment, value as Boolean).invoke() }

            1 -> fragment.lifecycleScope.launch { MessageErrorCoroutine(fragment, value as Boolean).showErrorState() }

            2 -> fragment.lifecycleScope.launch { CardNumberErrorCoroutine(fragment, value as Boolean).update() }

            3 -> fragment.lifecycleScope.launch { ThemeErrorUpdateJob(fragment, value as Boolean).run() }

            4 -> if(value as Boolean) (fragment.activity as NewMainActivity).refreshCards() else (fragment.activity as NewMainActivity).refreshHome()

            5 -> fragment.cards = value as List<CardListItem>

            6 -> {

                val event = value as CardActionEvent

                // The main screen opens before the error is shown, and the error is shown whether
                // or not openMain is set.
                if(event.openMain) fragment.openMainScreen()

                (fragment.activity as NewMainActivity).showError(event.error)

            }

            else -> if(value as Boolean) {

                val dialog = AdBannerDialog(fragment.requireContext())
                dialog.setCancelable(true)
                dialog.setMessage(fragment.getString(R.string.ad_banner_message))
                dialog.setTitle(fragment.getString(R.string.ad_banner_title))
                dialog.setPositiveButton(fragment.getString(R.string.ad_banner_positive_button), MenuClickListener(dialog, 4), null)
                dialog.show()
                (fragment.activity as NewMainActivity).showSupport()

            }

        }





    }

}
