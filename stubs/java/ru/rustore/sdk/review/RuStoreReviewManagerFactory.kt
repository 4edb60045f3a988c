// Public entry of the RuStore review SDK (ru.rustore.sdk:review), which no registry serves. The
// SDK's internals are bundled in the app (app.review: ReviewModule -> ReviewComponents -> the
// manager); this factory builds the manager from them as the SDK does. The manager asks the
// store's review service on the phone (devices.StandInRuStore): a token, then a flow that ends.
package ru.rustore.sdk.review

import android.content.Context
import app.review.RuStoreReviewLauncher
import app.review.ReviewComponents
import app.review.ReviewModule

object RuStoreReviewManagerFactory {
    @JvmStatic
    fun create(context: Context): RuStoreReviewLauncher {
        val module = ReviewModule(context.applicationContext, emptyMap<Any, Any>())
        val components = (module.lazyAnalytics as Lazy<*>).value as ReviewComponents
        return components.lazyComponent.value as RuStoreReviewLauncher
    }
}
