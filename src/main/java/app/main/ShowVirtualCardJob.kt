package app.main

import android.view.View
import app.ui.VirtualCardFragment
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity

fun FastPayActivity.showVirtualCardJob(showBalance: Boolean, showLimit: Boolean, cardNumber: String?, withPin: Boolean, useSlideUp: Boolean) {
    // These steps run outside the try, so they take effect even if the fragment setup below fails.
    blueBG.setVisibility(View.GONE)
    dismissSnackbar()
    applyMode(modeSecondary, null)
    setFragmentShown(true)

    try {
        this.loadingFragment = VirtualCardFragment(
            cardNumber,
            showBalance,
            showLimit,
            withPin,
            this.cardSelected
        )

        val childFragmentManager = this.supportFragmentManager
        val beginTransaction = androidx.fragment.app.a_2(childFragmentManager)
        // useSlideUp true passes (2130772003, 2130772003); false passes (2130772002, 2130771999).
        beginTransaction.e(if (useSlideUp) 2130772003 else 2130772002, if (!useSlideUp) 2130771999 else 2130772003)
        val viewCardFragment = this.loadingFragment!!
        beginTransaction.d(R.id.content_fragment_container, viewCardFragment, "virtual_card_fragment")
        beginTransaction.h()
        setHomeButtonEnabled(false)
        showTitle(getString(2131951712), lastTitle, true)

        // Runs only if every step above succeeded; any exception skips it silently.
        App.updateCardWidgets()
    } catch (ignored: Exception) {
    }
}
