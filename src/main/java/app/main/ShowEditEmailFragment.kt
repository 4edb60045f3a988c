/*
 * Opens the email edit screen inside FastPayHostFragment. It opens the screen for pageType and
 * shows loading. It then stores a new EmailEditFragment as passFragment and adds it through the
 * child fragment manager under "edit_email_fragment". Last, it shows the nav and the edit-email
 * title.
 */
package app.main

import ru.cyvezo.transport.R
import app.ui.EmailEditFragment
import ru.cyvezo.transport.activity.NewMainActivity

class ShowEditEmailFragment(private val host: FastPayHostFragment) {
    fun show() {
        try {
            host.cardsListFragment?.hideNewsIcons()
        } catch (ex: Exception) {
        }
        host.openScreenById(host.pageType)
        host.showLoading()
        host.passFragment = EmailEditFragment()
        androidx.fragment.app.a_2(host.childFragmentManager).apply {
            e(
                    R.anim.screen_enter_over,
                    R.anim.screen_hold
            )
            c(R.id.content_fragment_container, host.passFragment!!, "edit_email_fragment", 1)
            h()
        }
        host.setNavVisible(true)
          // The cast expects the host to be attached to a NewMainActivity. A null or different
          // activity makes it throw.
          NewMainActivity.showTitle(
              8,
              host.getString(R.string.title_edit_email),
              null,
              host.activity as ru.cyvezo.transport.activity.NewMainActivity,
              false
          )
    }
}
