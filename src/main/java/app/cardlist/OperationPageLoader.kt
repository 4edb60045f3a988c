package app.cardlist

import V.LoadBannersTask
import V.LoadNewsTask
import V.LoadRegionDataTask
import androidx.paging.PagingSource
import app.card.sync.OperationsListFetcher
import app.card.sync.OperationsListOrEmpty
import app.api.ApiException
import ru.cyvezo.transport.WorkerRegistry

/**
 * Pages the user's card operations through the operations worker. Keys are offsets; the query
 * (the search values of the operations screen, joined by commas) filters the list when it is not
 * empty.
 */
class OperationPageLoader(val cityExport: WorkerRegistry, val query: List<*>?) : LoadBannersTask() {

    override suspend fun load(params: LoadRegionDataTask): PagingSource.LoadResult<Any, Any> {
        // A null key means the first load, which starts at offset 0.
        val offset = params.key as Int? ?: 0
        val limit = params.loadSize
        return try {
            val filter = query?.filterNotNull()?.joinToString(",")?.takeIf { it.isNotEmpty() }
            val operations = if (filter == null) {
                OperationsListFetcher(cityExport.operationsWorker, offset, limit).fetch()
            } else {
                OperationsListOrEmpty(cityExport.operationsWorker, offset, limit, filter).fetch()
                    ?: throw ApiException(-1)
            }
            LoadNewsTask(
                data = operations,
                prevKey = if (offset == 0) null else maxOf(0, offset - limit),
                // A short page is the last one.
                nextKey = if (operations.size < limit) null else offset + operations.size
            )
        } catch (e: Exception) {
            PagingSource.LoadResult.Error(e)
        }
    }
}
