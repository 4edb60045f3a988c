package bravifen

import ru.rustore.sdk.review.model.ReviewInfo

/** The RuStore review manager's flow launch, as the main screen holds it (analyticsClient). */
interface ReviewLauncher {
    suspend fun launchReviewFlow(reviewInfo: ReviewInfo)

    /** Asks the store for a review token to launch the flow with. */
    suspend fun requestReviewFlow(): ReviewInfo
}
