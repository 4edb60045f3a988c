package app.review

import kotlinx.coroutines.CoroutineScope
import ru.rustore.sdk.review.model.ReviewInfo

/**
 * Requests a RuStore review token from [provider]. A provider that is not a review manager fails
 * the task, which the caller's failure listener reports.
 */
class BindReviewSuspendLambda(
    val provider: Any
) : suspend (CoroutineScope) -> ReviewInfo {
    override suspend fun invoke(scope: CoroutineScope): ReviewInfo {
        val launcher = provider as? RuStoreReviewLauncher
            ?: throw IllegalStateException("No RuStore review manager")
        return launcher.requestReviewFlow()
    }
}
