/*
 * Builds a paged operations list once, in init, and exposes it as a state flow held in
 * viewModelScope, next to a query state that starts null. The chain feeds PagingSettings defaults
 * and a DeferredScreenInitializer bound to this ViewModel through a RefreshCoroutine into a
 * PagedListing, whose flow becomes pagingData.
 */
package ru.cyvezo.transport.fragment

import V.DefaultCachedEvent
import V.EmptyPageEvent
import V.PagedListing
import V.PagingSettings
import V.RefreshCoroutine
import V.TransactionEntry
import E1.FaqClickListener
import E1.FaqServices
import E1.Initializer
import kotlinx.coroutines.flow.MutableStateFlow
import E1.ReadOnlyStateFlow
import app.ui.DeferredScreenInitializer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ru.cyvezo.transport.OperationsListDependency

class OperationsListFragmentViewModel(
    @JvmField val operationsPageSourceFactory: OperationsListDependency
) : ViewModel() {

    @JvmField val queryState: MutableStateFlow<Any?> = FaqServices.createStateFlow(null)

    /**
     * Read-only view over queryState; values are written through queryState itself.
     */
    @JvmField val queryLiveData: ReadOnlyStateFlow = ReadOnlyStateFlow(queryState)
    /**
     * Assigned exactly once at the end of init, so that assignment must stay after the chain that
     * builds its flow and initial value.
     */
    @JvmField val pagingData: ReadOnlyStateFlow

    init {
        val defaultConfig = PagingSettings()
        val listing = DeferredScreenInitializer(this, 1)
        val refreshCoroutine = RefreshCoroutine(listing, null)
        val pageSource = PagedListing(refreshCoroutine, null, defaultConfig)
        val pagingDataFlow = pageSource.flow
        val scope = viewModelScope
        val initialReceiver = TransactionEntry.DEFAULT_UI_RECEIVER
        val listener = EmptyPageEvent()
        val facLoadListener = FaqClickListener(listener, 1)
        val uiReceiver = TransactionEntry.DEFAULT_UI_RECEIVER
        val hintReceiver = TransactionEntry.DEFAULT_HINT_RECEIVER
        val cachedEvent = DefaultCachedEvent.INSTANCE
        // Initial value shown until the pager emits its first page
        val transactionEntry = TransactionEntry(facLoadListener, uiReceiver, hintReceiver, cachedEvent)
        pagingData = Initializer.stateIn(pagingDataFlow, scope, transactionEntry)
    }
}
