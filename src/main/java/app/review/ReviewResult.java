package app.review;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Pairs a numeric code with a CancellableContinuation; both are fixed at construction.
 */
public final class ReviewResult {
    public final int code;
    public final CancellableContinuation<?> flow;

    public ReviewResult(CancellableContinuation<?> continuation, int i) {
        this.code = i;
        this.flow = continuation;
    }
}
