package app.review

import ru.rustore.sdk.review.model.ReviewInfo
import kotlin.jvm.internal.Lambda

/**
 * Builds the review manager of [components] on first use. It asks the store's review service on the
 * phone (devices.StandInRuStore here): a review token, then the flow launched with it, which ends.
 */
class ReviewComponentsInitializer(
    val components: ReviewComponents,
    val caseIndex: Int
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = StoreReviewManager(components)
}

private class StoreReviewManager(val components: ReviewComponents) : RuStoreReviewLauncher {

    override suspend fun requestReviewFlow(): ReviewInfo = devices.StandInRuStore.requestReviewFlow()

    override suspend fun launchReviewFlow(reviewInfo: ReviewInfo) = devices.StandInRuStore.launchReviewFlow(reviewInfo)
}
