/*
 * Loads one page of news per load call, with page as the request key (0 when absent) and limit as
 * the requested size. When App.mapEnabled is set, it first runs a NewsSyncCoroutine on
 * Dispatchers.IO and ignores any failure. It then fetches titles through NewsTitlesFetcher,
 * treating a failure as an empty page. The previousPage field carries each call's key into the
 * next result's prevKey, so results depend on the order of calls on one instance: a first call
 * returns prevKey null, and the second returns the first call's key.
 */
package app.cardlist

import V.ClickListener
import V.LoadBannersTask
import V.LoadNewsTask
import V.LoadRegionDataTask
import a.CoroutineLauncher
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.card.sync.NewsSyncCoroutine
import app.card.sync.NewsTitlesFetcher
import kotlinx.coroutines.Dispatchers
import app.ui.SortComparator
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.news.NewsInfo

class NewsPagingSource(val cityExport: WorkerRegistry) :
    LoadBannersTask() {

    // key of the previously loaded page, returned as the previous key of the next result
    var previousPage: Int? = null

    /**
     * Does nothing; any listener passed in is dropped.
     */
    override fun setListener(listener: ClickListener?) {
    }

    override suspend  fun load(params: LoadRegionDataTask): LoadNewsTask {
        val page = params.key as Int? ?: 0
        val limit = params.loadSize
        if (App.mapEnabled) {
            try {
                CoroutineLauncher.runInContext(
                    scope = Dispatchers.IO,
                    op = { NewsSyncCoroutine(
                        authToken = page,
                        cardUid =  limit,
                        lastItemTimestamp =  AppState.secureSettings.getCity(),
                        offset =  AppState.regionId,
                        repository =  cityExport.newsWorker,
                        cardNumber = AppUtils.currentSession()
                    )(this) }
                )
            } catch (e: Exception) {
            }
        }
        val newsTitles = try {
            CoroutineLauncher.runInContext(scope = Dispatchers.IO, op = { NewsTitlesFetcher(
                filterId = page,
                typeId =limit,
                groupId = AppState.secureSettings.getCity(),
                subgroupId =  AppState.regionId,
                repository = cityExport.newsWorker,
                code = AppUtils.currentSession()
            ).fetch() })
        }
        catch (e: Exception){
            emptyList<NewsInfo>()
        }
        // A short page, including the empty one from a failed fetch, ends paging with a null next
        // key; e.g. limit 20 and 12 titles returns those 12 with nextKey null.
        if(newsTitles.size < limit){
            val prevKey = previousPage
            previousPage = page
            return LoadNewsTask(
                data = newsTitles,
                prevKey = prevKey,
                nextKey = null,
                itemsBefore = Int.MIN_VALUE,
                itemsAfter = Int.MIN_VALUE
            )
        }
        else{
            // A full page takes its next key from the id of the first item after sorting with
            // SortComparator(7), so the following call's page value is a news id rather than a
            // page count.
            val latestNews = newsTitles.sortedWith(SortComparator(7))
            val prevKey = previousPage
            previousPage = page
            return LoadNewsTask(
                data = newsTitles,
                prevKey = prevKey,
                nextKey = latestNews[0].id,
                itemsBefore = Int.MIN_VALUE,
                itemsAfter = Int.MIN_VALUE
            )
        }
    }

}
