package app.ui

import kotlinx.coroutines.flow.collectLatest

class NewsPagingSubmitCoroutine(
    private val fragment: NewsListFragment
) {
    suspend fun run() {
        try {
            // collectLatest cancels an unfinished submitData when a newer paging value arrives.
            fragment.viewModel2.value
                .newsPages
                .collectLatest(fragment.adapter::submitData)
        } catch (ignored: Exception) {
        }
    }
}
