/*
 * Declares the sync table's continuation-based operations: reading entries for one number, sector
 * and region, inserting one entry, and deleting entries older than a timeout, optionally together
 * with those matching a number, sector and region.
 */
package ru.cyvezo.transport.cache.sync;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.List;

public abstract class SyncDao {
    public abstract Object getLastSyncTimeout(String number, int sector, int region, Continuation<? super List<SyncItemDB>> continuation);

    public abstract Object insertSync(SyncItemDB syncItemDB, Continuation<? super Unit> continuation);

    public abstract Object removeOldSyncs(long timeout, Continuation<? super Unit> continuation);

    public abstract Object removeOldSyncs(long timeout, String number, int sector, int region, Continuation<? super Unit> continuation);
}
