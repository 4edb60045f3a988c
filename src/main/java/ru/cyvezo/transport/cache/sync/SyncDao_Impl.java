/*
 * Runs the sync table's SQL through Room. Each method wraps its work in a Callable passed to
 * CoroutinesRoom.execute with the caller's continuation, so results return through the coroutine.
 * Writes open an explicit transaction and mark it successful only after the statement runs, so an
 * exception rolls the change back. The insert adapter and both delete statements are built once in
 * the constructor and reused, with each acquire paired with a release in a finally block.
 */
package ru.cyvezo.transport.cache.sync;

import app.dispatch.DataUtilsKt;

import androidx.room.CoroutinesRoom;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import kotlin.Unit;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.spongycastle.crypto.digests.a_2;

import bravifen.ResultKt;

public final class SyncDao_Impl extends SyncDao {
    private final RoomDatabase __db;
    /**
     * INSERT OR REPLACE makes a row that conflicts with an existing key overwrite it instead of
     * failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfSyncItemDB;
    /**
     * This is the combined delete; the _1 statement is the age-only one.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveOldSyncs;
    private final SharedSQLiteStatement __preparedStmtOfRemoveOldSyncs_1;

    public SyncDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfSyncItemDB = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object o) {
                bind(statement, (SyncItemDB) o);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL for a sid of 0, so an item built with sid 0 is written
                // with no sid value; any nonzero sid is stored as given.
                return "INSERT OR REPLACE INTO `sync` (`number`,`sector`,`time`,`region`,`sid`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            public void bind(SupportSQLiteStatement statement, SyncItemDB syncItemDB) {
                // Bind positions follow the column list in the query: number, sector, time,
                // region, sid; changing one side alone puts values in the wrong columns.
                statement.bindString(1, syncItemDB.getNumber());
                statement.bindLong(2, syncItemDB.getSector());
                statement.bindLong(3, syncItemDB.getTime());
                statement.bindLong(4, syncItemDB.getRegion());
                statement.bindLong(5, syncItemDB.getSid());
            }
        };
        this.__preparedStmtOfRemoveOldSyncs = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // A row is deleted if either test holds: it is older than the timeout, or it
                // matches region, number and sector at any age. With timeout 1000, a row at time
                // 900 is deleted, and so is a matching row at time 5000.
                return "DELETE FROM sync WHERE time < ? OR (region = ? AND number = ? AND sector = ?)";
            }
        };
        this.__preparedStmtOfRemoveOldSyncs_1 = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The test is strictly less than, so a row whose time equals the timeout is kept.
                return "DELETE FROM sync WHERE time < ?";
            }
        };
    }

    /**
     * This DAO uses no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getLastSyncTimeout(final String number, final int sector, final int region, Continuation<? super List<SyncItemDB>> continuation) {
        // The 3 is the placeholder count and must match the three binds in order: region, number,
        // then sector; rows come back in ascending sid.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sync WHERE region = ? AND number = ? AND sector = ? ORDER BY sid ASC", 3);
        _statement.bindLong(1, region);
        _statement.bindString(2, number);
        // binds the sector argument and yields the signal for cancelling the query
        CancellationSignal signal = a_2.d(_statement, 3, sector);
        // false keeps the read off Room's transaction executor, and the signal lets cancelling the
        // coroutine cancel the query.
        return CoroutinesRoom.execute(this.__db, false, signal, new Callable<List<SyncItemDB>>() {
            @Override
            public List<SyncItemDB> call() {
                Cursor queryAndCopy = DataUtilsKt.queryAndCopy(SyncDao_Impl.this.__db, _statement, false);
                try {
                    int numberIndex = ResultKt.getColumnIndex(queryAndCopy, "number");
                    int sectorIndex = ResultKt.getColumnIndex(queryAndCopy, "sector");
                    int timeIndex = ResultKt.getColumnIndex(queryAndCopy, "time");
                    int regionIndex = ResultKt.getColumnIndex(queryAndCopy, "region");
                    int sidIndex = ResultKt.getColumnIndex(queryAndCopy, "sid");
                    // The list is sized from the row count; no matching rows yields an empty list
                    // rather than null.
                    ArrayList<SyncItemDB> arrayList = new ArrayList<>(queryAndCopy.getCount());
                    while (queryAndCopy.moveToNext()) {
                        arrayList.add(new SyncItemDB(queryAndCopy.getString(numberIndex), queryAndCopy.getInt(sectorIndex), queryAndCopy.getLong(timeIndex), queryAndCopy.getInt(regionIndex), queryAndCopy.getLong(sidIndex)));
                    }
                    return arrayList;
                } finally {
                    // Closing and releasing in finally frees the cursor and the pooled query even
                    // if reading a row throws.
                    queryAndCopy.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertSync(final SyncItemDB syncItemDB, Continuation<? super Unit> continuation) {
        // true has Room run this on its transaction executor; the begin and end below still wrap
        // the insert itself.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SyncDao_Impl.this.__db.beginTransaction();
                try {
                    SyncDao_Impl.this.__insertionAdapterOfSyncItemDB.insert(syncItemDB);
                    // Success is set only after insert returns; if insert throws, this is skipped
                    // and endTransaction rolls the insert back.
                    SyncDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SyncDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object removeOldSyncs(final long timeout, final String number, final int sector, final int region, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement acquire = SyncDao_Impl.this.__preparedStmtOfRemoveOldSyncs.acquire();
                // Positions follow the DELETE placeholders (time, region, number, sector), not
                // this method's parameter order.
                acquire.bindLong(1, timeout);
                acquire.bindLong(2, region);
                acquire.bindString(3, number);
                acquire.bindLong(4, sector);
                try {
                    SyncDao_Impl.this.__db.beginTransaction();
                    try {
                        acquire.execute();
                        SyncDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        SyncDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    // Releasing after endTransaction returns the shared statement for the next
                    // call, whether the delete succeeded or threw.
                    SyncDao_Impl.this.__preparedStmtOfRemoveOldSyncs.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object removeOldSyncs(final long timeout, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement acquire = SyncDao_Impl.this.__preparedStmtOfRemoveOldSyncs_1.acquire();
                acquire.bindLong(1, timeout);
                try {
                    SyncDao_Impl.this.__db.beginTransaction();
                    try {
                        acquire.execute();
                        SyncDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        SyncDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    SyncDao_Impl.this.__preparedStmtOfRemoveOldSyncs_1.release(acquire);
                }
            }
        }, continuation);
    }
}
