/*
 * Holds the suspended state of ReviewLauncher.launchReviewFlow: the launcher and ReviewInfo kept
 * across a suspension in L$0 and L$1, the resume label and the value delivered on resume. On
 * resume, invokeSuspend stores that value, sets the sign bit of label to mark a resumption, and
 * calls launchReviewFlow again with this continuation.
 */
package app.review;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import bravifen.ReviewLauncher;

import ru.rustore.sdk.review.model.ReviewInfo;

public final class ReviewContinuation extends ContinuationImpl {
    public ReviewLauncher L$0;
    public ReviewInfo L$1;
    public int label;
    public Object result;
    public final ReviewLauncher reviewManager;

    public ReviewContinuation(ReviewLauncher reviewLauncher, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.reviewManager = reviewLauncher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.reviewManager.launchReviewFlow(null, this);
    }
}
