package app.ui

import app.flow.FlowUtils

/**
 * Each value emitted by pagingData is passed to the adapter's submitData.
 */
suspend fun collectPagingData(fragment: CardsListFragment) {
    FlowUtils.collectInto(
        fragment.operationsViewModel.pagingData,
        fragment.adapter::submitData
    )
}
