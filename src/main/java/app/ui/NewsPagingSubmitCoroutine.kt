/*
 * Passes each paging data set emitted by the view model's newsPages flow to the fragment's
 * adapter; collectLatest cancels an unfinished submit when newer data arrives.
 */
package app.ui

import kotlinx.coroutines.flow.collectLatest

class NewsPagingSubmitCoroutine(
    private val fragment: NewsListFragment
) {
    suspend fun run() {
        try {
            fragment.viewModel2
                .newsPages
                .collectLatest { fragment.adapter.submitData(it as androidx.paging.PagingData<ru.cyvezo.transport.api.models.news.NewsInfo>) }
        } catch (ignored: Exception) {
        }
    }
}
