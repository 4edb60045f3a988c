package V

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.flow.Flow

// Short names of androidx.paging classes, handing on to the library.

typealias LoadRegionDataTask = PagingSource.LoadParams<Any>
typealias LoadNewsTask = PagingSource.LoadResult.Page<Any, Any>
typealias ClickListener = PagingState<Any, Any>

/** A PagingSource keyed and valued by Any; a refresh starts again from the first page. */
abstract class LoadBannersTask : PagingSource<Any, Any>() {
    /** Told about the pager state when a refresh key is asked for. */
    open fun setListener(listener: ClickListener?) {}

    override fun getRefreshKey(state: PagingState<Any, Any>): Any? {
        setListener(state)
        return null
    }
}

/** The pager's configuration: pages of 20 items, the rest the library's defaults. */
fun PagingSettings(): PagingConfig = PagingConfig(pageSize = 20)

/** The pager's source factory: each call builds a fresh PagingSource from the given function. */
class RefreshCoroutine(private val factory: Function0<*>, continuation: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun create(): PagingSource<Any, Any> = factory.invoke() as PagingSource<Any, Any>
}

/** A Pager over sources from factory; flow emits a new PagingData on each (re)start. */
class PagedListing(factory: RefreshCoroutine, initialKey: Any?, config: PagingConfig) {
    val flow: Flow<PagingData<Any>> = Pager(config, initialKey) { factory.create() }.flow
}

/** The event of a list with no pages. */
class EmptyPageEvent

/** The receivers and cached event of an empty PagingData (the library's no-op defaults). */
object TransactionEntry {
    @JvmField val DEFAULT_UI_RECEIVER: Any = Any()
    @JvmField val DEFAULT_HINT_RECEIVER: Any = Any()
}

object DefaultCachedEvent {
    @JvmField val INSTANCE: () -> Any? = { null }
}

/** The initial PagingData before the pager's first emission: an empty list. */
@Suppress("UNUSED_PARAMETER")
fun TransactionEntry(events: Flow<*>, uiReceiver: Any, hintReceiver: Any, cachedEvent: () -> Any?): PagingData<Any> =
    PagingData.empty()
