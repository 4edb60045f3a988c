/*
 * Opens one news item. It hides the list's news icons, marks the item read in the background,
 * swaps a NewsDetailFragment into the child container, then switches the main toolbar to the news
 * title with a back button.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import app.card.sync.MarkNewsReadJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.news.NewsInfo
import ru.cyvezo.transport.R

/**
 * Открывает выбранную новость во вложенном контейнере [fragment]
 * и обновляет заголовок главного экрана.
 */
class NewsFragmentLoader(
    val fragment: NewsListFragment,
    val info: NewsInfo,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.hideNewsIcons()
        val model = fragment.viewModel
        val id = info.id
        // Marking as read is launched on the view model's scope with the IO dispatcher, so it is
        // not tied to the scope passed in and does not delay the fragment swap.
        model.viewModelScope.launch { withContext(Dispatchers.IO) { MarkNewsReadJob(model.cityExport.newsWorker, id).run() } }
        // The detail fragment is stored on the list fragment first because replace reads it back
        // with !!.
        fragment.newsFragment = NewsDetailFragment(info.id)
        val transaction = fragment.childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.screen_enter_right, R.anim.screen_hold)
        transaction.replace(R.id.content_fragment_container, fragment.newsFragment!!, "news_fragment")
        transaction.commit()
        (fragment.activity as NewMainActivity).setBackButtonVisible(true)
        val mainActivity = fragment.activity as NewMainActivity
        val title = fragment.getString(R.string.title_news)
        NewMainActivity.setToolbarTitle(8, title, null, mainActivity, false)
    }
}
