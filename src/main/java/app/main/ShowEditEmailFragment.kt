package app.main

import ru.cyvezo.transport.R
import app.ui.EmailEditFragment
import ru.cyvezo.transport.activity.NewMainActivity

class ShowEditEmailFragment(private val host: FastPayHostFragment) {
    /**
     * News icons are hidden on a best-effort basis. Failures are ignored so the edit screen still
     * opens, and a null cardsListFragment skips the call.
     */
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
                    2130772000,
                    2130772003
            )
            c(R.id.content_fragment_container, host.passFragment!!, "edit_email_fragment", 1)
            h()
        }
        host.setNavVisible(true)
          // The cast throws unless the host is attached to a NewMainActivity.
          NewMainActivity.showTitle(
              8,
              host.getString(2131951667),
              null,
              host.activity as ru.cyvezo.transport.activity.NewMainActivity,
              false
          )
    }
}
