/*
 * Opens the email code confirmation screen over the fast pay host. The host reopens its current
 * pageType, and a new EmailCodeConfirmFragment is kept in overlayFragment and passed with the tag
 * "edit_email_fragment". The nav is then shown and the title set.
 */
package app.main

import androidx.fragment.app.a_2
import app.ui.EmailCodeConfirmFragment
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

internal class ShowEditEmail(private val host: FastPayHostFragment) {

    fun show() {
        try {
            // A null cardsListFragment skips this call, and any failure is ignored, so the screen
            // still opens.
            host.cardsListFragment?.hideNewsIcons()
        } catch (_: Exception) {
        }
        host.openScreenById(host.pageType)
        host.overlayFragment = EmailCodeConfirmFragment()
        a_2(host.childFragmentManager).apply {
            e(R.anim.screen_enter_over, R.anim.screen_hold)
            c(R.id.content_fragment_container, host.overlayFragment!!, "edit_email_fragment", 1)
        }.h()
        host.setNavVisible(true)
        val activity = host.activity as NewMainActivity
        NewMainActivity.updateToolbarTitles(
            8,
            host.getString(R.string.title_edit_email),
            null,
            activity,
            false
        )
    }
}
