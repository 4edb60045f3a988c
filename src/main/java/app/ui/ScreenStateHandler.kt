/*
 * Handles either paging load states or a selected news item for the news list, as chosen by kind.
 */
package app.ui

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.news.NewsInfo

class ScreenStateHandler(val owner: NewsListFragment, val kind: Int) : (Any?) -> Unit {
  override operator fun invoke(state: Any?): Unit {
    when (kind) {
      0 -> {
        state as CombinedLoadStates
        owner.swipeRefreshLayout.isRefreshing = false
        // Every load-state change stops the refresh spinner. A refresh that is still loading
        // reloads cards, and any other refresh state clears newsUpdated and reloads home.
        if (state.refresh == LoadState.Loading) {
          (owner.activity as NewMainActivity).refreshCards()
        } else {
          owner.newsUpdated = false
          (owner.activity as NewMainActivity).refreshHome()
        }
      }
      else -> {
        val newsInfo = state as NewsInfo?
        if (newsInfo != null) {
          // Opening by id is skipped while homeUpPending is set, and any exception, such as a host
          // that is not NewMainActivity, is swallowed.
          try {
            if (!(owner.activity as NewMainActivity).homeUpPending) {
              (owner.activity as NewMainActivity).openOperationById(newsInfo.id)
            }
          } catch (e: Exception) {
          }
        }
      }
    }
    return Unit
  }
}
