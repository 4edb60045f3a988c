package app.ui

import android.view.MenuItem
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.NewsIconsViewModel

/**
 * Injected screen with the news icons in its toolbar menu (MenuSetupCoroutine inflates them):
 * the plain icon, or the marked one while there is unread news.
 */
abstract class BaseMenuFragment : FragmentBase() {
    val viewModel by activityViewModels<NewsIconsViewModel>()

    var iconsVisible = true
    lateinit var newsItem: MenuItem
    lateinit var newsNewItem: MenuItem

    /** Reloads the unread-news state; the icons follow through emitUiState. */
    fun refreshNewsIcons() {
        viewModel.viewModelScope.launch { viewModel.refreshNewsIcons() }
    }

    /** A tap on a news icon opens the news section. */
    fun emitUiState() {
        try {
            (requireActivity() as NewMainActivity).navigateToSection(14)
        } catch (e: Exception) {
        }
    }

    /** Shows the marked icon while there is unread news, the plain one otherwise. */
    fun emitUiState(hasNews: Boolean?) {
        if (!::newsItem.isInitialized || !::newsNewItem.isInitialized) return
        val visible = iconsVisible
        newsNewItem.isVisible = visible && hasNews == true
        newsItem.isVisible = visible && hasNews != true
    }

    /** Hides both news icons while another screen covers this one; the flag holds them hidden. */
    fun hideNewsIcons() {
        iconsVisible = false
        if (::newsItem.isInitialized) newsItem.isVisible = false
        if (::newsNewItem.isInitialized) newsNewItem.isVisible = false
    }
}
