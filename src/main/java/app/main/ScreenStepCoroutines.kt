package app.main

import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import ru.cyvezo.transport.api.models.card.CardIssueOperation
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** The card-issue screen's steps as coroutine bodies; the continuation argument is unused. */
class HideLoadViewsCoroutine(val owner: SharedCardIssueFragment, val continuation: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = hideLoadViewsCoroutine(owner)
}

class ShowLoadViewsCoroutine(val owner: SharedCardIssueFragment, val continuation: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = showLoadViewsCoroutine(owner)
}

class CardIssueCoroutine(val owner: SharedCardIssueFragment, val continuation: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = cardIssueCoroutine(owner)
}

/** The card screen's spinner step: [withSecondary] keeps the plain spinner over top screens. */
class ShowLoadingCoroutine2(val owner: CardOperationFragment, val withSecondary: Boolean) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = owner.showLoading(withSecondary)
}

/**
 * No payment page is known yet: the loader stays up until an issue operation with its page URL
 * is published to the shared view model, then the issue screen is shown.
 */
internal suspend fun requestCardIssueCoroutine(owner: SharedCardIssueFragment) {
    showLoadViewsCoroutine(owner)
    val liveData = owner.viewModel.operationLiveData
    suspendCancellableCoroutine<CardIssueOperation> { cont ->
        val observer = object : Observer<CardIssueOperation?> {
            override fun onChanged(value: CardIssueOperation?) {
                if (value?.url != null) {
                    liveData.removeObserver(this)
                    if (cont.isActive) cont.resume(value)
                }
            }
        }
        // Bound to the fragment, so the observer goes away with it if the wait is never met.
        liveData.observe(owner, observer)
    }
    cardIssueCoroutine(owner)
}
