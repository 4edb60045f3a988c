/*
 * Opens the favorite cards list over the fast pay host: it hides the news icons, reopens pageType
 * and shows loading. A new FavoriteCardsFragment is kept in infoFragment and passed as
 * "favorite_list_fragment", and then the nav is shown.
 */
package app.main

import androidx.fragment.app.a_2
import app.analytics2.SecureSettings
import app.ui.FavoriteCardsFragment
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.R

internal class ShowFavorites(private val host: FastPayHostFragment) {

    fun show() {
        try {
            host.cardsListFragment?.hideNewsIcons()
        } catch (_: Exception) {
        }
        host.openScreenById(host.pageType)
        host.showLoading()
        host.infoFragment = FavoriteCardsFragment()
        a_2(host.childFragmentManager).apply {
            e(R.anim.screen_enter_over, R.anim.screen_hold)
            c(R.id.content_fragment_container, host.infoFragment!!, "favorite_list_fragment", 1)
        }.h()
        host.setNavVisible(true)
        val activity = host.activity as NewMainActivity
        NewMainActivity.updateToolbarTitles(
            8,
            host.getString(SecureSettings.getStringResId(host.requireContext(), "appBarTitleFavoriteCards")),
            null,
            activity,
            false
        )
    }
}
