package app.card.sync;

import app.ui.AttachCardSyncJob;
import app.ui.CardCreationJob;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public interface SyncCallbacks {
    /**
     * Receives the calling suspend lambda, so it may return a suspension marker.
     */
    Object loadState(SuspendLambda suspendlambda);

    Object submitBatch(int i, int i1, int i2, int i3, int i4, int i5, String s, CardCreationJob cardcreationjob);

    Object awaitReply(int i, int i1, int i2, int i3, int i4, AttachCardSyncJob attachcardsyncjob);
}
