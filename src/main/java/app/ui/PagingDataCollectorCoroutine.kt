/*
 * Submits each emission to the adapter; collectLatest cancels a still-running submit when newer
 * data arrives.
 */
package app.ui

import kotlinx.coroutines.flow.collectLatest

suspend fun collectPagingData(fragment: CardsListFragment) {
    fragment.operationsViewModel.pagingData.collectLatest {
        fragment.adapter.submitData(it as androidx.paging.PagingData<Any>)
    }
}
