/*
 * Handles either paging load-state changes of the operations list or a tap on one operation, and
 * the kind fixed at construction picks the branch. On every call, App.appVisible decides which
 * host activity the fragment is cast to: FastPayActivity when it is true, NewMainActivity
 * otherwise. For load states, it stops the swipe-refresh spinner, notifies the host activity,
 * reports one load error and toggles the empty-list view. For a tap, it sends the item to the
 * fast-pay activity, the parent card fragment or the main activity's operation screen.
 */
package app.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import app.api.ApiException
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import app.main.TransportCardFragment
import ru.cyvezo.transport.api.models.operation.OperationItem

// kind 0: load state listener of the operations list, any other kind: click on an operation
class OperationsCallbacks(
    @JvmField val fragment: OperationsFragment,
    @JvmField val kind: Int
) : (Any?) -> Unit {

    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                // This cast expects a kind-0 instance to receive only CombinedLoadStates, so any
                // other argument type throws here.
                val loadStates = obj as CombinedLoadStates
                val operationsFragment = fragment
                // The spinner is cleared on every load-state change, including while a refresh is
                // still loading.
                operationsFragment.swipeRefreshLayout.isRefreshing = false
                val refresh = loadStates.refresh
                // Only a refresh that is in progress takes this branch; NotLoading and Error both
                // go to the else branch.
                if (refresh == LoadState.Loading) {
                    if (App.appVisible) {
                        (operationsFragment.activity as FastPayActivity).setLoading(false)
                    } else {
                        (operationsFragment.activity as NewMainActivity).refreshCards()
                    }
                } else {
                    // Set to false on every finished or failed refresh, independently of the item
                    // count checked below.
                    operationsFragment.isListEmpty = false
                    if (App.appVisible) {
                        (operationsFragment.activity as FastPayActivity).resetVirtualCard()
                    } else {
                        (operationsFragment.activity as NewMainActivity).refreshHome()
                    }
                    // Only one error is reported per change, checked in the order prepend, append,
                    // refresh. For example, if both append and refresh failed, only the append
                    // error is shown.
                    val prepend = loadStates.prepend
                    val loadError: LoadState.Error?
                    if (prepend is LoadState.Error) {
                        loadError = prepend
                    } else {
                        val append = loadStates.append
                        if (append is LoadState.Error) {
                            loadError = append
                        } else if (refresh is LoadState.Error) {
                            loadError = refresh
                        } else {
                            loadError = null
                        }
                    }
                    if (loadError != null) {
                        val th = loadError.error
                        if (App.appVisible) {
                            val activity = operationsFragment.requireActivity() as FastPayActivity
                            val apiException = try {
                                // Errors that are not ApiException are replaced by
                                // ApiException(-1), so showError always receives an ApiException.
                                if (th is ApiException) th else ApiException(-1)
                            } catch (e: Exception) {
                                ApiException(-1)
                            }
                            activity.showError(apiException)
                        } else {
                            val activity = operationsFragment.requireActivity() as NewMainActivity
                            val apiException = try {
                                if (th is ApiException) th else ApiException(-1)
                            } catch (e: Exception) {
                                ApiException(-1)
                            }
                            activity.showError(apiException)
                        }
                    }
                    // The empty view follows the adapter's item count at the time of this change,
                    // whether or not an error was reported.
                    if (operationsFragment.adapter.itemCount > 0) {
                        operationsFragment.listEmpty?.visibility = View.GONE
                    } else {
                        operationsFragment.listEmpty?.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                val operationsFragment = fragment
                // A null item is ignored and nothing happens.
                val operationItem = obj as OperationItem?
                if (operationItem != null) {
                    // Any exception while routing the tap, such as a failed cast or a missing
                    // parent fragment, is swallowed, and the click has no further effect.
                    try {
                        val cards = operationsFragment.cards
                        // When the fragment has no cards, the item is opened in NewMainActivity
                        // together with the fragment's filter, whatever the value of
                        // App.appVisible.
                        if (!cards.isNullOrEmpty()) {
                            if (App.appVisible) {
                                (operationsFragment.activity as FastPayActivity).processOperation(operationItem.id, operationItem)
                            } else {
                                // The parent must be a TransportCardFragment. showOperationInfo
                                // runs in that fragment's lifecycleScope, so it is cancelled once
                                // that fragment's lifecycle is destroyed.
                                val cardFragment = operationsFragment.requireParentFragment() as TransportCardFragment
                                val id = operationItem.id
                                cardFragment.lifecycleScope.launch { cardFragment.showOperationInfo(id, operationItem) }
                            }
                        } else {
                            (operationsFragment.activity as NewMainActivity).openOperation(operationItem, operationsFragment.filter)
                        }
                    } catch (e: Exception) {
                        // ignored
                    }
                }
            }
        }
    }
}
