package app.review

import kotlinx.coroutines.CoroutineScope
import ru.rustore.sdk.review.model.ReviewInfo
import kotlin.coroutines.Continuation

/** The RuStore review manager's flow launch (bravifen.ReviewLauncher), as the main screen holds it. */
typealias RuStoreReviewLauncher = bravifen.ReviewLauncher

/**
 * Runs the RuStore review flow for [reviewInfo] on [provider]. A provider that is not a review
 * manager fails the task, which the caller's failure listener reports.
 */
class ReviewInfoSuspendLambda(
    val provider: Any,
    val reviewInfo: ReviewInfo,
    val continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val launcher = provider as? RuStoreReviewLauncher
            ?: throw IllegalStateException("No RuStore review manager")
        launcher.launchReviewFlow(reviewInfo)
    }
}
