/*
 * Builds a paged news stream and exposes it as a state flow that lives in viewModelScope. The page
 * source comes from a provider that is given this view model, which exposes the injected
 * dependency as a Java field. For that reason the dependency is assigned first in init, before
 * this is handed to the provider.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import flow.FlowOperators
import app.flow.ReadOnlyStateFlow
import flow.SingleValueFlow
import paging.EmptyEventProvider
import paging.EmptyPageEvent
import paging.PageConfig
import paging.PageData
import paging.PageStream
import paging.SourceFactoryCall
import ru.cyvezo.transport.NewsListDependency
import app.ui.DeferredScreenInitializer as NewsPageSourceProvider

class NewsListFragmentViewModel(newsPageSourceFactory: NewsListDependency) : ViewModel() {
    @JvmField val newsPageSourceFactory: NewsListDependency

    val newsPages: ReadOnlyStateFlow<Any?>
    
    init {
        this.newsPageSourceFactory = newsPageSourceFactory
        val pageConfig = PageConfig()
        // Receives this, so newsPageSourceFactory must already be set at this point.
        val sourceProvider = NewsPageSourceProvider(this, 0)
        val pageSource = SourceFactoryCall(sourceProvider, null)
        val pageStream = PageStream(pageSource, null, pageConfig)
        val scope = this.viewModelScope

        // initial value: empty page data until the first page is loaded
        val emptyPageFlow = SingleValueFlow(EmptyPageEvent(), 1)
        val receiver = PageData.emptyReceiver
        val hintReceiver = PageData.emptyHintReceiver
        val eventProvider = EmptyEventProvider.instance
        val initialData = PageData(emptyPageFlow, receiver, hintReceiver, eventProvider)

        // Until pageStream emits, newsPages holds initialData. It keeps collecting for as long as
        // viewModelScope is active.
        this.newsPages = FlowOperators.toStateFlow(pageStream.flow, scope, initialData)
    }
}
