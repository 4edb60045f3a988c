/*
 * Opens the payment method list over the fast-pay host with the same steps as the notification
 * settings flow. The differences are that it shows a loading state first and adds a
 * PaymethodListFragment titled with bank cards.
 */
package app.main

import ru.cyvezo.transport.R
import app.ui.PaymethodListFragment
import ru.cyvezo.transport.activity.NewMainActivity

internal fun FastPayHostFragment.paymentMethodsFlow() {
    try {
        cardsListFragment?.hideNewsIcons()
    } catch (e: Exception) {
    }
    openScreenById(pageType)
    showLoading()
    settingsFragment = PaymethodListFragment()
    childFragmentManager.beginTransaction().apply {
        setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
        add(R.id.content_fragment_container, settingsFragment!!, "paymethods_fragment")
        commit()
    }
    setNavVisible(true)
    with (activity as NewMainActivity) {
        NewMainActivity.configureToolbar(8, this@paymentMethodsFlow.getString(R.string.title_bank_cards), null, this, false)
    }
}
