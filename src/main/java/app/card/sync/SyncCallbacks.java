/*
 * Declares three operations that take a continuation last and return an Object, which may be a
 * result or the suspension marker.
 */
package app.card.sync;

import kotlin.coroutines.Continuation;

public interface SyncCallbacks {
    Object loadState(Continuation<Object> suspendlambda);

    Object submitBatch(int i, int i1, int i2, int i3, int i4, int i5, String s, Continuation<Object> cardcreationjob);

    Object awaitReply(int i, int i1, int i2, int i3, int i4, Continuation<Object> attachcardsyncjob);
}
