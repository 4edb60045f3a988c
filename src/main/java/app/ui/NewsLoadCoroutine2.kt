/*
 * Loads news into the view model from inside a coroutine and sets the loading flag around the
 * work. When news is available and the map is enabled, it syncs news for the selected card and
 * city, picks a teaser from recently updated items that were not stored before, and syncs the
 * first page. It then fills allNews and latestNews from the same news worker, using an empty list
 * when a call fails. Finally it sets FeatureFlags.newsAllowed from latestNews. isLoading is
 * cleared on both branches.
 */
package app.ui

import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.DateFormats
import app.analytics2.FeatureFlags
import app.analytics2.Logger2
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.App
import ru.cyvezo.transport.fragment.NewsViewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

class NewsLoadCoroutine2(
  private val viewModel: NewsViewModel
) {
  suspend fun CoroutineScope.load() {
    viewModel.isLoading.setValue(true)

    if (FeatureFlags.isNewsAvailable()) {
      try {
        if (App.mapEnabled) {
          NewsViewModel.setNewThresholdIfMissing(viewModel)

          // The teaser is cleared before the search, so an earlier teaser does not remain when no
          // teaser is found or a step throws.
          AppUtils.newsTeaser = null

          with (viewModel.cityExport.newsWorker) {
            val hasSavedNews = getSavedNews(
              AppUtils.loadSelectedCardId(), AppState.settings.getCity(), AppState.pageSize
            ).isNotEmpty()

            // Both hasSavedNews and storedNews are read before syncNews, so they describe the
            // state before the sync, and the filter below can tell which items the sync added.
            val storedNews = getStoredNews(AppState.settings.getCity(), AppState.pageSize)

            syncNews(AppUtils.loadSelectedCardId(), AppState.settings.getCity(), AppState.pageSize)

            if (hasSavedNews) {
              // Because parseDate returns -1 on failure, and -1 is older than any 30-day cutoff,
              // an item with an unparseable date is never counted as new.
              val freshNews = getNews(
                AppUtils.loadSelectedCardId(), AppState.settings.getCity(), AppState.pageSize
              )

              // News that were not stored before and were updated within the last 30 days
              val newNews = freshNews.filter { news ->
                storedNews.none { it.id == news.id } &&
                  parseDate(news.updated) >= System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30L)
              }

              // Take the first available teaser among at most 10 new news; failures are skipped
              var count = 0
              for (news in newNews) {
                // The counter is raised before the check. The 11th item therefore breaks the loop,
                // so getTeaser runs at most 10 times.
                if (++count > 10) {
                  break
                }
                try {
                  val teaser = getTeaser(news.id)
                  if (teaser != null) {
                    Logger2.log(AppUtils.logger, "PNEWS_TEST", "teaser = $teaser")
                    AppUtils.newsTeaser = teaser
                    break
                  }
                } catch (e: Exception) {
                }
              }
            }

            Logger2.log(AppUtils.logger, "PNEWS_TEST", "END")

            syncNewsPage(
              0, 10, AppState.settings.getCity(),
              AppState.pageSize, AppUtils.loadSelectedCardId()
            )
          }
        }
      } catch (e: Exception) {
        // Errors are reported only while the coroutine is still active, so failures raised after
        // cancellation are dropped silently.
        if (this.coroutineContext.isActive) {
          ErrorLogger.report(e, viewModel.news)
        }
      }

      viewModel.allNews.setValue(
        try {
          viewModel.cityExport.newsWorker.getNewsList(
            AppUtils.loadSelectedCardId(), AppState.settings.getCity(), AppState.pageSize
          )
        } catch (e: Exception) {
          emptyList()
        }
      )

      viewModel.latestNews.setValue(
        try {
          viewModel.cityExport.newsWorker.loadNewsPage(
            0, 10, AppState.settings.getCity(),
            AppState.pageSize, AppUtils.loadSelectedCardId()
          )
        } catch (e: Exception) {
          emptyList()
        }
      )

      // newsAllowed is true only when latestNews holds a non-empty list.
      FeatureFlags.newsAllowed = try {
        !viewModel.latestNews.value.isNullOrEmpty()
      } catch (e: Exception) {
        false
      }
      viewModel.isLoading.setValue(false)
    }
    else {
      // When news is unavailable, nothing is fetched and the existing lists are left unchanged.
      FeatureFlags.newsAllowed = false
      viewModel.isLoading.setValue(false)
    }
  }

  // Returns -1 when the date cannot be parsed
  private fun parseDate(date: String): Long {
    // A new formatter is built on each call from DateFormats.apiPattern().
    val format = SimpleDateFormat(DateFormats.apiPattern())
    var time = -1L
    try {
      time = format.parse(date).time
    } catch (e: ParseException) {
    }
    return time
  }
}
