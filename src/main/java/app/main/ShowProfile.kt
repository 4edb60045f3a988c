/*
 * Opens the personal data edit screen over the fast pay host. After hiding the news icons,
 * reopening pageType and showing loading, it keeps a new PersonalEditFragment in paymentFragment
 * and passes it as "profile_fragment". It then makes the nav visible and sets the profile title.
 */
package app.main

import androidx.fragment.app.a_2
import app.ui.PersonalEditFragment
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

internal class ShowProfile(private val host: FastPayHostFragment) {

    fun show() {
        try {
            host.cardsListFragment?.hideNewsIcons()
        } catch (_: Exception) {
        }
        host.openScreenById(host.pageType)
        host.showLoading()
        host.paymentFragment = PersonalEditFragment()
        a_2(host.childFragmentManager).apply {
            e(R.anim.screen_enter_over, R.anim.screen_hold)
            c(R.id.content_fragment_container, host.paymentFragment!!, "profile_fragment", 1)
        }.h()
        host.setNavVisible(true)
        // The cast throws when the host has no activity or its activity is not a NewMainActivity.
        val activity = host.activity as NewMainActivity
        NewMainActivity.updateToolbarTitles(
            8,
            host.getString(R.string.title_profile),
            null,
            activity,
            false
        )
    }
}
