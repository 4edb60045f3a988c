/*
 * Groups a repository and a session, plus a lazily built component bound to this instance.
 */
package app.review

class ReviewComponents(
    val reviewAnalyticsRepository: ReviewAnalyticsRepository,
    val sdkInfoRepository: ReviewSession
) {
    val lazyComponent = lazy(ReviewComponentsInitializer(this, 1))
}
