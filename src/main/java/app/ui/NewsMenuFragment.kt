/*
 * Base fragment that inflates the main menu, keeps its news and new-news items, and asks the
 * activity-shared NewsIconsViewModel to refresh the icons.
 */
package app.ui

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.fragment.NewsIconsViewModel

@AndroidEntryPoint
open class NewsMenuFragment : HiltBaseFragment() {

    val viewModel by activityViewModels<NewsIconsViewModel>()

    lateinit var news: MenuItem
    lateinit var newsNew: MenuItem

    var isNewsIconsVisible = true

    fun hideNewsIcons(){
        isNewsIconsVisible = false
        // The items are assigned only when the coroutine in onCreateOptionsMenu runs. Accessing
        // them before then throws, and the empty catch absorbs that while isNewsIconsVisible stays
        // false.
        try {
            news.isVisible = false
            newsNew.isVisible = false
        } catch (e: Exception) { }
    }

    fun refreshNewsIcons(){
        // The refresh is launched in the view model's scope, so it is not cancelled with this
        // fragment's lifecycle.
        viewModel.viewModelScope.launch { viewModel.refreshNewsIcons() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        lifecycleScope.launch {
            inflater.inflate(R.menu.menu_main, menu)
            news = menu.findItem(R.id.news)
            newsNew = menu.findItem(R.id.new_news)
            viewModel.refreshNewsIcons()
        }
    }

}
