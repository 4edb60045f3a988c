package app.review

import app.install.PackageChecker
import app.rustore.errors.RuStoreStatusException
import ru.rustore.sdk.review.model.ReviewInfo
import kotlin.jvm.internal.Lambda

/**
 * Builds the review manager of [components] on first use. Without the RuStore app (release or
 * QA build) every request fails with status 2, as the SDK reports it.
 */
class ReviewComponentsInitializer(
    val components: ReviewComponents,
    val caseIndex: Int
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = StoreReviewManager(components)
}

private class StoreReviewManager(val components: ReviewComponents) : RuStoreReviewLauncher {

    override suspend fun requestReviewFlow(): ReviewInfo {
        checkStoreInstalled()
        // The store's review service speaks a protocol this build does not carry.
        throw RuStoreStatusException(3)
    }

    override suspend fun launchReviewFlow(reviewInfo: ReviewInfo) {
        checkStoreInstalled()
        throw RuStoreStatusException(3)
    }

    private fun checkStoreInstalled() {
        val context = ContextProvider().context
        if (!PackageChecker.isPackageInstalled(context, "ru.vk.store") &&
            !PackageChecker.isPackageInstalled(context, "ru.vk.store.qa")
        ) {
            throw RuStoreStatusException(2)
        }
    }
}
