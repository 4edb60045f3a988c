/*
 * Records a sync entry through SyncDao only when AppUtils reports availability. Otherwise it
 * returns Unit at once without touching the database.
 */
package app.card.sync;

import app.analytics2.AppState;
import app.analytics2.AppUtils;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import ru.cyvezo.transport.cache.sync.SyncDao;
import ru.cyvezo.transport.cache.sync.SyncItemDB;

public final class SyncWriter {

    public final SyncDao dao;

    public SyncWriter(SyncDao syncdao) {
        this.dao = syncdao;
    }

    public final Object saveSync(String str, int i, kotlin.coroutines.Continuation<? super Unit> suspendlambda) {
        boolean hasImpl = AppUtils.isAvailable();
        Unit unit = Unit.INSTANCE;
        if (hasImpl) {
            // The entry is stamped with the current epoch milliseconds, the user id from AppState
            // and a final 0L.
            SyncItemDB syncitemdb = new SyncItemDB(str, i, System.currentTimeMillis(), AppState.getUserId(), 0L);
            Object obj = dao.insertSync(syncitemdb, suspendlambda);
            // If insertSync suspended, the marker is passed up so the caller suspends too. Any
            // other return becomes Unit.
            return obj != CoroutineSingletons.COROUTINE_SUSPENDED ? unit : obj;
        }
        return unit;
    }
}
