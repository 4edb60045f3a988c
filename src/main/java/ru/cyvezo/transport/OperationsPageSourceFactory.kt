package ru.cyvezo.transport

/**
 * Factory of the card-operation paging sources, as the view-model component hands it to
 * OperationsListFragmentViewModel: it keeps the switching provider that built it, whose
 * application component supplies the API client for each new loader.
 */
class OperationsPageSourceFactory(@JvmField val component: ViewModelSwitchProvider)

/** Name under which the view-model component and the view model refer to it. */
typealias OperationsListDependency = OperationsPageSourceFactory
