/*
 * Implements the card profile DAO on a Room database. Each operation builds or reuses an SQL
 * statement on the card_profile table, binds its arguments by position, and passes a Callable to
 * CoroutinesRoom.execute, which suspends the caller until the Callable returns. The four reads use
 * the same cursor-to-CardProfileItemDB mapping, and each closes its cursor before it releases its
 * RoomSQLiteQuery. The four writes open an explicit transaction and mark it successful only after
 * the statement runs, so an exception rolls the write back. The insertion adapter and the
 * single-row delete statement are built once in the constructor and reused by every call.
 */
package ru.cyvezo.transport.cache.cardprofile;

import app.dispatch.DataUtilsKt;

import androidx.room.CoroutinesRoom;
import androidx.room.util.StringUtil;

import cursors.CursorUtils;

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

public final class CardProfileDao_Impl extends CardProfileDao {
    /**
     * Database shared by every operation here and handed to both helper objects built in the
     * constructor.
     */
    private final RoomDatabase __db;
    /**
     * Raw-typed adapter that writes one CardProfileItemDB, or a whole list, through the INSERT OR
     * REPLACE statement below.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCardProfileItemDB;
    /**
     * One DELETE statement reused across removeProfile calls; each use must acquire it and later
     * release it.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveProfile;

    public CardProfileDao_Impl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfCardProfileItemDB = new EntityInsertionAdapter(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                // Bridges the untyped adapter call to the typed overload; any entity that is not a
                // CardProfileItemDB fails here with ClassCastException.
                bind(statement, (CardProfileItemDB) entity);
            }

            // With INSERT OR REPLACE, a row that conflicts with an existing one on a unique or
            // primary key replaces that row instead of failing, so re-inserting a profile
            // overwrites it.
            @Override
            public String createQuery() {
                // a pid of 0 is stored as NULL
                return "INSERT OR REPLACE INTO `card_profile` (`id`,`name`,`period`,`issuePrice`,`extendPrice`,`color`,`language`,`region`,`pid`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            // Bind positions 1 to 9 follow the column list in createQuery. Position 9 feeds
            // nullif, so a getPid() of 12 is stored as 12, while 0 becomes NULL.
            public void bind(SupportSQLiteStatement statement, CardProfileItemDB cardProfileItemDB) {
                statement.bindLong(1, cardProfileItemDB.getId());
                statement.bindString(2, cardProfileItemDB.getName());
                statement.bindLong(3, cardProfileItemDB.getPeriod());
                statement.bindLong(4, cardProfileItemDB.getIssuePrice());
                statement.bindLong(5, cardProfileItemDB.getExtendPrice());
                statement.bindLong(6, cardProfileItemDB.getColor());
                statement.bindString(7, cardProfileItemDB.getLanguage());
                statement.bindLong(8, cardProfileItemDB.getRegion());
                statement.bindLong(9, cardProfileItemDB.getPid());
            }
        };
        // Parameter order is region, language, id, and removeProfile must bind in that same order.
        this.__preparedStmtOfRemoveProfile = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM card_profile WHERE region = ? AND language = ? AND id = ?";
            }
        };
    }

    /**
     * Every column is bound and read as a long, int or string, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getProfiles(final List<Integer> ids, final String language, final int region, Continuation<? super List<CardProfileItemDB>> continuation) {
        // The placeholder count depends on ids, so this query is built on each call rather than
        // held as a constant. For example, ids [5, 7] gives "id IN (?,?)" with 4 arguments: region
        // at 1, language at 2, 5 at 3 and 7 at 4.
        StringBuilder builder = new StringBuilder("SELECT * FROM card_profile WHERE region = ? AND language = ? AND id IN (");
        int size = ids.size();
        StringUtil.appendPlaceholders(builder, size);
        // Larger pids come first. Pids stored as NULL sort after all the others, because SQLite
        // treats NULL as smaller than any value.
        builder.append(") ORDER BY pid DESC");
        // size + 2 reserves slots for region and language ahead of the ids. The query is acquired
        // here, before execute, and released only in the Callable's finally block.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.toString(), size + 2);
        statement.bindLong(1, region);
        statement.bindString(2, language);
        int index = 3;
        for (Integer id : ids) {
            // intValue unboxes each id, so a null element in ids throws NullPointerException
            // before any query runs.
            statement.bindLong(index, id.intValue());
            index++;
        }
        // false means no transaction is opened for this read.
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<CardProfileItemDB>>() {
            @Override
            public List<CardProfileItemDB> call() {
                Cursor cursor = DataUtilsKt.queryAndCopy(CardProfileDao_Impl.this.__db, statement, false);
                try {
                    // Columns are looked up by name, so the mapping does not depend on the order
                    // in which SELECT * returns them.
                    int indexOfId = CursorUtils.columnIndexOf(cursor, "id");
                    int indexOfName = CursorUtils.columnIndexOf(cursor, "name");
                    int indexOfPeriod = CursorUtils.columnIndexOf(cursor, "period");
                    int indexOfIssuePrice = CursorUtils.columnIndexOf(cursor, "issuePrice");
                    int indexOfExtendPrice = CursorUtils.columnIndexOf(cursor, "extendPrice");
                    int indexOfColor = CursorUtils.columnIndexOf(cursor, "color");
                    int indexOfLanguage = CursorUtils.columnIndexOf(cursor, "language");
                    int indexOfRegion = CursorUtils.columnIndexOf(cursor, "region");
                    int indexOfPid = CursorUtils.columnIndexOf(cursor, "pid");
                    // The list is sized to the row count and comes back empty, not null, when
                    // nothing matches.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Constructor argument order is id, name, period, issuePrice, extendPrice,
                        // color, language, region, pid; only pid is read as a long.
                        arrayList.add(new CardProfileItemDB(cursor.getInt(indexOfId), cursor.getString(indexOfName), cursor.getInt(indexOfPeriod), cursor.getInt(indexOfIssuePrice), cursor.getInt(indexOfExtendPrice), cursor.getInt(indexOfColor), cursor.getString(indexOfLanguage), cursor.getInt(indexOfRegion), cursor.getLong(indexOfPid)));
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed before the query is released, and both happen even if
                    // mapping a row throws.
                    cursor.close();
                    // Release hands the RoomSQLiteQuery back to Room's shared pool, so it must not
                    // be used after this point.
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertProfile(final CardProfileItemDB cardProfileItemDB, Continuation<? super Unit> continuation) {
        // true marks this Callable as transactional work for Room, while the explicit begin and
        // end calls below decide whether it commits or rolls back.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                CardProfileDao_Impl.this.__db.beginTransaction();
                try {
                    // setTransactionSuccessful runs only after insert returns, so a failing insert
                    // leaves the transaction unmarked and endTransaction rolls it back.
                    CardProfileDao_Impl.this.__insertionAdapterOfCardProfileItemDB.insert(cardProfileItemDB);
                    CardProfileDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CardProfileDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertProfiles(final List<CardProfileItemDB> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                CardProfileDao_Impl.this.__db.beginTransaction();
                try {
                    // The whole list is written under one transaction: if the third of five items
                    // fails, the first two are rolled back too and nothing is kept.
                    CardProfileDao_Impl.this.__insertionAdapterOfCardProfileItemDB.insert(list);
                    CardProfileDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CardProfileDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object removeAbsentProfiles(final int region, final List<Integer> actualIds, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // This matches every language in the region, unlike removeProfile. For example,
                // region 4 with actualIds [1, 3] builds "id NOT IN (?,?)", binding 4 at 1, 1 at 2
                // and 3 at 3, and deletes ids 2, 5 and every other id of region 4.
                StringBuilder builder = new StringBuilder("DELETE FROM card_profile WHERE region = ? AND id NOT IN (");
                StringUtil.appendPlaceholders(builder, actualIds.size());
                builder.append(")");
                // The statement is compiled on each call rather than shared, because the
                // placeholder count changes with actualIds. Binding finishes before the
                // transaction begins.
                SupportSQLiteStatement compileStatement = CardProfileDao_Impl.this.__db.compileStatement(builder.toString());
                compileStatement.bindLong(1, region);
                int index = 2;
                for (Integer id : actualIds) {
                    compileStatement.bindLong(index, id.intValue());
                    index++;
                }
                // Only the delete itself runs inside the transaction.
                CardProfileDao_Impl.this.__db.beginTransaction();
                try {
                    compileStatement.executeUpdateDelete();
                    CardProfileDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CardProfileDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object removeProfile(final int id, final String language, final int region, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // acquire hands out the shared statement. The arguments are bound in the DELETE's
                // order of region, language, id, so swapping region and id would target a
                // different profile.
                SupportSQLiteStatement statement = CardProfileDao_Impl.this.__preparedStmtOfRemoveProfile.acquire();
                statement.bindLong(1, region);
                statement.bindString(2, language);
                statement.bindLong(3, id);
                // The outer finally releases the shared statement even when beginTransaction or
                // the delete throws, so the next removeProfile call can acquire it again.
                try {
                    CardProfileDao_Impl.this.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        CardProfileDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CardProfileDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    CardProfileDao_Impl.this.__preparedStmtOfRemoveProfile.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object getProfiles(final String language, final int region, Continuation<? super List<CardProfileItemDB>> continuation) {
        // Returns every profile of one region in one language, highest pid first.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM card_profile WHERE region = ? AND language = ? ORDER BY pid DESC", 2);
        statement.bindLong(1, region);
        statement.bindString(2, language);
        return CoroutinesRoom.execute(this.__db, false, new CancellationSignal(), new Callable<List<CardProfileItemDB>>() {
            @Override
            public List<CardProfileItemDB> call() {
                Cursor cursor = DataUtilsKt.queryAndCopy(CardProfileDao_Impl.this.__db, statement, false);
                try {
                    int indexOfId = CursorUtils.columnIndexOf(cursor, "id");
                    int indexOfName = CursorUtils.columnIndexOf(cursor, "name");
                    int indexOfPeriod = CursorUtils.columnIndexOf(cursor, "period");
                    int indexOfIssuePrice = CursorUtils.columnIndexOf(cursor, "issuePrice");
                    int indexOfExtendPrice = CursorUtils.columnIndexOf(cursor, "extendPrice");
                    int indexOfColor = CursorUtils.columnIndexOf(cursor, "color");
                    int indexOfLanguage = CursorUtils.columnIndexOf(cursor, "language");
                    int indexOfRegion = CursorUtils.columnIndexOf(cursor, "region");
                    int indexOfPid = CursorUtils.columnIndexOf(cursor, "pid");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new CardProfileItemDB(cursor.getInt(indexOfId), cursor.getString(indexOfName), cursor.getInt(indexOfPeriod), cursor.getInt(indexOfIssuePrice), cursor.getInt(indexOfExtendPrice), cursor.getInt(indexOfColor), cursor.getString(indexOfLanguage), cursor.getInt(indexOfRegion), cursor.getLong(indexOfPid)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getProfiles(final int region, Continuation<? super List<CardProfileItemDB>> continuation) {
        // Filters by region only, so rows of every language come back, still ordered by pid
        // descending.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM card_profile WHERE region = ? ORDER BY pid DESC", 1);
        // binds the region at index 1 and creates the cancellation signal
        CancellationSignal signal = a_2.d(statement, 1, region);
        return CoroutinesRoom.execute(this.__db, false, signal, new Callable<List<CardProfileItemDB>>() {
            @Override
            public List<CardProfileItemDB> call() {
                Cursor cursor = DataUtilsKt.queryAndCopy(CardProfileDao_Impl.this.__db, statement, false);
                try {
                    int indexOfId = CursorUtils.columnIndexOf(cursor, "id");
                    int indexOfName = CursorUtils.columnIndexOf(cursor, "name");
                    int indexOfPeriod = CursorUtils.columnIndexOf(cursor, "period");
                    int indexOfIssuePrice = CursorUtils.columnIndexOf(cursor, "issuePrice");
                    int indexOfExtendPrice = CursorUtils.columnIndexOf(cursor, "extendPrice");
                    int indexOfColor = CursorUtils.columnIndexOf(cursor, "color");
                    int indexOfLanguage = CursorUtils.columnIndexOf(cursor, "language");
                    int indexOfRegion = CursorUtils.columnIndexOf(cursor, "region");
                    int indexOfPid = CursorUtils.columnIndexOf(cursor, "pid");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new CardProfileItemDB(cursor.getInt(indexOfId), cursor.getString(indexOfName), cursor.getInt(indexOfPeriod), cursor.getInt(indexOfIssuePrice), cursor.getInt(indexOfExtendPrice), cursor.getInt(indexOfColor), cursor.getString(indexOfLanguage), cursor.getInt(indexOfRegion), cursor.getLong(indexOfPid)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getProfile(final int id, final String language, final int region, Continuation<? super List<CardProfileItemDB>> continuation) {
        // Returns a list rather than a single item, because the id, language and region filter can
        // match zero or more rows; callers must handle an empty list.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM card_profile WHERE region = ? AND language = ? AND id = ? ORDER BY pid DESC", 3);
        statement.bindLong(1, region);
        statement.bindString(2, language);
        // binds the id at index 3 and creates the cancellation signal
        CancellationSignal signal = a_2.d(statement, 3, id);
        return CoroutinesRoom.execute(this.__db, false, signal, new Callable<List<CardProfileItemDB>>() {
            @Override
            public List<CardProfileItemDB> call() {
                Cursor cursor = DataUtilsKt.queryAndCopy(CardProfileDao_Impl.this.__db, statement, false);
                try {
                    int indexOfId = CursorUtils.columnIndexOf(cursor, "id");
                    int indexOfName = CursorUtils.columnIndexOf(cursor, "name");
                    int indexOfPeriod = CursorUtils.columnIndexOf(cursor, "period");
                    int indexOfIssuePrice = CursorUtils.columnIndexOf(cursor, "issuePrice");
                    int indexOfExtendPrice = CursorUtils.columnIndexOf(cursor, "extendPrice");
                    int indexOfColor = CursorUtils.columnIndexOf(cursor, "color");
                    int indexOfLanguage = CursorUtils.columnIndexOf(cursor, "language");
                    int indexOfRegion = CursorUtils.columnIndexOf(cursor, "region");
                    int indexOfPid = CursorUtils.columnIndexOf(cursor, "pid");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // This mapping is repeated in all four reads, so a column change must be
                        // made in each copy.
                        arrayList.add(new CardProfileItemDB(cursor.getInt(indexOfId), cursor.getString(indexOfName), cursor.getInt(indexOfPeriod), cursor.getInt(indexOfIssuePrice), cursor.getInt(indexOfExtendPrice), cursor.getInt(indexOfColor), cursor.getString(indexOfLanguage), cursor.getInt(indexOfRegion), cursor.getLong(indexOfPid)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }
}
