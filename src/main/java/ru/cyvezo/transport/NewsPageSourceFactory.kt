package ru.cyvezo.transport

/**
 * Factory of the news paging sources, as the view-model component hands it to
 * NewsListFragmentViewModel: it keeps the switching provider that built it, whose application
 * component supplies the API client for each new source.
 */
class NewsPageSourceFactory(@JvmField val component: ViewModelSwitchProvider)

/** Name under which the view-model component and the view model refer to it. */
typealias NewsListDependency = NewsPageSourceFactory
