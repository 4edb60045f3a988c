package app.review;

import A1.l_2;

/**
 * Pairs a numeric code with an l_2; both are fixed at construction.
 */
public final class ReviewResult {
    public final int code;
    public final l_2 flow;

    public ReviewResult(l_2 continuation, int i) {
        this.code = i;
        this.flow = continuation;
    }
}
