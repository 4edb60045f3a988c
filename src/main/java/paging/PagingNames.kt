package paging

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow

// Second short names of the androidx.paging helpers in package V.

typealias SourceFactoryCall = V.RefreshCoroutine
typealias PageStream = V.PagedListing
typealias EmptyPageEvent = V.EmptyPageEvent

fun PageConfig(): PagingConfig = V.PagingSettings()

object PageData {
    @JvmField val emptyReceiver: Any = V.TransactionEntry.DEFAULT_UI_RECEIVER
    @JvmField val emptyHintReceiver: Any = V.TransactionEntry.DEFAULT_HINT_RECEIVER
}

fun PageData(events: Flow<*>, uiReceiver: Any, hintReceiver: Any, cachedEvent: () -> Any?): PagingData<Any> =
    V.TransactionEntry(events, uiReceiver, hintReceiver, cachedEvent)

object EmptyEventProvider {
    @JvmField val instance: () -> Any? = V.DefaultCachedEvent.INSTANCE
}
