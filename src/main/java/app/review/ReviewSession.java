/*
 * Groups a BuildEnvironment, kept as launcher, and a CallbackProvider, kept as client, into one
 * immutable object whose references are fixed at construction.
 */
package app.review;

import push.core.BuildEnvironment;

import review.remote.CallbackProvider;

public final class ReviewSession {
    public final CallbackProvider client;
    public final BuildEnvironment launcher;

    public ReviewSession(BuildEnvironment buildEnvironment, CallbackProvider callbackProvider, BuildEnvironment buildEnvironment2) {
        this.launcher = buildEnvironment;
        this.client = callbackProvider;
    }
}
