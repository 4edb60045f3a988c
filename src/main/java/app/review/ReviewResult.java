/*
 * Immutable pair tying an integer code to a CancellableContinuation; both fields are fixed when
 * the object is constructed.
 */
package app.review;

import kotlinx.coroutines.CancellableContinuation;

public final class ReviewResult {
    public final int code;
    public final CancellableContinuation flow;

    public ReviewResult(CancellableContinuation continuation, int i) {
        this.code = i;
        this.flow = continuation;
    }
}
