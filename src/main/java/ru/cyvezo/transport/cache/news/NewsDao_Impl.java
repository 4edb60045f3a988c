/*
 * Stores and reads news rows in the SQLite table news through Room, implementing the abstract
 * NewsDao with methods that insert, delete, flag and query rows. Each suspend-style method hands a
 * Callable and the caller's Continuation to CoroutinesRoom.execute, so SQL runs off the caller's
 * thread and the result or Unit comes back through that continuation. Writes pass true so Room
 * runs them as transactions; reads pass false plus a CancellationSignal that Room cancels when the
 * calling coroutine is cancelled. Most statements limit rows by region, language and a map filter
 * that also accepts map 0, and list queries return the highest ids first, with optional id < from
 * paging. Five composite operations inherited from NewsDao run inside
 * CoroutineLauncher.runInTransaction on the same database, and static bridge methods at the end
 * expose those inherited bodies to callers outside this class.
 */
package ru.cyvezo.transport.cache.news;

import app.dispatch.DataUtilsKt;

import androidx.room.CoroutinesRoom;
import androidx.room.util.StringUtil;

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

import a.CoroutineLauncher;

import bravifen.ResultKt;

import ru.cyvezo.transport.api.models.news.NewsListItem;
import ru.cyvezo.transport.api.models.news.NewsPinnedListItem;

/**
 * Holds one database handle, one insertion adapter and seven reusable write statements, all
 * created in the constructor and shared by every call on this DAO. Query statements for reads are
 * not kept as fields; each read acquires its own RoomSQLiteQuery per call and releases it when the
 * cursor is done.
 */
public final class NewsDao_Impl extends NewsDao {
    /**
     * Database that every statement is compiled against and every transaction is opened on; it is
     * also passed to CoroutinesRoom.execute and CoroutineLauncher.runInTransaction so their work
     * is scheduled for this database.
     */
    private final RoomDatabase __db;

    /**
     * Prepares and binds the INSERT OR REPLACE statement used by both insertNews overloads, so
     * callers only supply entities and never touch placeholders.
     */
    private final EntityInsertionAdapter<NewsItemDB> __insertionAdapterOfNewsItemDB;

    /**
     * Deletes one row in scope unless its updated value equals the given one; acquired and
     * released only by removeNotActualNews.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveNotActualNews;

    /**
     * Deletes rows in scope that are below an id and also created before a timestamp; used only by
     * removeNewsOlderWhen.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveNewsOlderWhen;

    /**
     * Deletes every row in one region, language and map scope; used by the four-argument
     * removeAllNews.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveAllNews;

    /**
     * Deletes the whole table with no filter; used by the removeAllNews overload that takes only a
     * continuation.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveAllNewsUnfiltered;

    /**
     * Deletes rows with one id inside a scope; used only by removeNews.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemoveNews;

    /**
     * Sets the read flag by id alone, with no region, language or map filter; used only by
     * setReadForNews.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetReadForNews;

    /**
     * Sets the pinned flag of rows with one id inside a scope; used only by setPinnedForNews.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetPinnedForNews;

    /**
     * Only defines the adapter and statements here; nothing is compiled yet, since each
     * createQuery string is compiled when that adapter or statement is first used, so a broken
     * query shows up on the first call of its method rather than at construction.
     */
    public NewsDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // Adapter shared by single and list inserts; its bind method must fill the twelve
        // placeholders in exactly the column order listed in createQuery.
        this.__insertionAdapterOfNewsItemDB = new EntityInsertionAdapter<NewsItemDB>(__db) {
            // INSERT OR REPLACE means a new row that collides with an existing one on a unique or
            // primary key replaces it instead of failing. nullif(?, 0) turns a bound nid of 0 into
            // NULL, so 0 is never written to nid, while any other value, such as 7, is stored as
            // 7.
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `news` (`id`,`title`,`description`,`created`,`updated`,`language`,`pinned`,`read`,`map`,`region`,`category`,`nid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            // Binds entity fields by position: id at 1 through category at 11, nid at 12.
            // Reordering the column list in the query without reordering these calls would
            // silently store values in the wrong columns.
            @Override
            public void bind(final SupportSQLiteStatement statement, final NewsItemDB entity) {
                // Placeholder indexes are 1-based, as SQLite requires; index 0 is never used.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getTitle());
                statement.bindString(3, entity.getDescription());
                statement.bindLong(4, entity.getCreated());
                statement.bindLong(5, entity.getUpdated());
                statement.bindString(6, entity.getLanguage());
                // Booleans are stored as integers, true as 1 and false as 0; every reader in this
                // class turns any nonzero value back into true.
                final int _tmp = entity.getPinned() ? 1 : 0;
                statement.bindLong(7, _tmp);
                final int _tmp_1 = entity.getRead() ? 1 : 0;
                statement.bindLong(8, _tmp_1);
                // map and region are ints widened to long for binding, so no value is lost.
                statement.bindLong(9, entity.getMap());
                statement.bindLong(10, entity.getRegion());
                statement.bindString(11, entity.getCategory());
                // nid is bound even when it is 0; the nullif in the query, not this code, maps
                // that 0 to NULL.
                statement.bindLong(12, entity.getNid());
            }
        };
        // Placeholders in order: id, region, language, map, updated. A matching row survives only
        // when its stored updated equals the given value; passing updated 500 deletes the row if
        // it holds 400 but keeps it if it holds 500.
        this.__preparedStmtOfRemoveNotActualNews = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // map IN (0,?) accepts rows whose map is 0 as well as rows equal to the bound map,
                // so with map 3 rows holding 0 or 3 match and rows holding 5 do not; with map 0
                // only map-0 rows match. The same filter recurs throughout this class.
                final String _query = "DELETE FROM news WHERE id = ? AND region = ? AND language = ? AND map IN (0,?) "
                        + " AND updated != ?";
                return _query;
            }
        };
        // Placeholders in order: region, language, map, id, created. Both comparisons are strict
        // and must hold together: with id 100 and created 1000, a row with id 90 and created 900
        // is deleted, while id 90 with created 1000, or id 100 with any created, is kept.
        this.__preparedStmtOfRemoveNewsOlderWhen = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND id < ? AND created < ?";
                return _query;
            }
        };
        // Scope-only delete with placeholders region, language, map; every row in that scope goes,
        // pinned ones included, because pinned is not part of the filter.
        this.__preparedStmtOfRemoveAllNews = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM news WHERE region = ? AND language = ? AND map IN (0,?)";
                return _query;
            }
        };
        // No placeholders and no WHERE clause, so rows of every region, language and map are
        // removed.
        this.__preparedStmtOfRemoveAllNewsUnfiltered = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM news";
                return _query;
            }
        };
        // Placeholders id, region, language, map; deletes nothing when that id exists only under
        // another region, language or map.
        this.__preparedStmtOfRemoveNews = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM news WHERE id = ? AND region = ? AND language = ? AND map IN (0,?)";
                return _query;
            }
        };
        // Placeholders read, then id. Because only id is filtered, every row sharing that id in
        // any region, language or map receives the same flag.
        this.__preparedStmtOfSetReadForNews = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE news SET read = ? WHERE id = ?";
                return _query;
            }
        };
        // Placeholders pinned, id, region, language, map; unlike the read update, this one changes
        // only rows inside the given scope.
        this.__preparedStmtOfSetPinnedForNews = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE news SET pinned = ? WHERE id = ? AND region = ? AND language = ? AND map IN (0,?)";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because every column here is bound with bindLong or bindString and
     * read with getInt, getLong or getString, so no type converter takes part in mapping.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Runs the insert with true as the second argument, which sends it down Room's transaction
     * path, and completes the continuation with Unit. If insert throws, setTransactionSuccessful
     * is skipped, endTransaction rolls the insert back, and the exception reaches the caller
     * through the continuation.
     */
    @Override
    public Object insertNews(final NewsItemDB newsItem, final Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The explicit transaction makes the insert commit only when
                // setTransactionSuccessful is reached before endTransaction.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfNewsItemDB.insert(newsItem);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // Runs on success and on failure alike, so the transaction is always closed
                    // and a failed insert is rolled back rather than left open.
                    __db.endTransaction();
                }
            }
        }, arg1);
    }

    /**
     * Inserts all items inside one transaction, so either the whole list is stored or, if any row
     * fails, none of it is. Items are written in list order, so two items with the same key end
     * with the later one stored, following INSERT OR REPLACE.
     */
    @Override
    public Object insertNews(final List<NewsItemDB> news,
            final Continuation<? super Unit> arg1) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // One call covers the whole list; an empty list binds nothing and the
                    // transaction still commits, completing with Unit.
                    __insertionAdapterOfNewsItemDB.insert(news);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, arg1);
    }

    /**
     * Binds by placeholder order, not parameter order: region goes to index 1 although language is
     * the first parameter. The shared statement is acquired before the transaction and released in
     * the outer finally, after endTransaction, so it goes back for reuse even when the delete
     * throws.
     */
    @Override
    public Object removeAllNews(final String language, final int map, final int region,
            final Continuation<? super Unit> arg3) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllNews.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, region);
                _argIndex = 2;
                _stmt.bindString(_argIndex, language);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, map);
                // The outer try exists only to release the statement; the inner try commits or
                // rolls back the delete.
                try {
                    __db.beginTransaction();
                    try {
                        // executeUpdateDelete returns the number of affected rows, but that count
                        // is discarded here, so callers cannot tell whether any row was removed.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfRemoveAllNews.release(_stmt);
                }
            }
        }, arg3);
    }

    /**
     * Clears the table completely, regardless of region, language or map, using the same acquire,
     * transaction and release order as the scoped overload; there is nothing to bind.
     */
    @Override
    public Object removeAllNews(final Continuation<? super Unit> arg0) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllNewsUnfiltered.acquire();
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfRemoveAllNewsUnfiltered.release(_stmt);
                }
            }
        }, arg0);
    }

    /**
     * Builds a NewsTextInvoker with this DAO first, followed by storeSize, region, language and
     * map in that order, while this method and bridgeRemoveOutdatedNews take storeSize, language,
     * region, map. Anyone changing the invoker or the bridge has to keep those two orders lined
     * up.
     */
    @Override
    public Object removeOutdatedNews(final int storeSize, final String language, final int region,
            final int map, final Continuation<? super Unit> arg4) {
        // Runs the NewsDao body through CoroutineLauncher.runInTransaction on __db instead of
        // repeating its logic here. The arguments pass through unchanged and in the same order;
        // the raw Continuation cast only adapts the callback type.
        return CoroutineLauncher.runInTransaction(__db,
                new NewsTextInvoker(this, storeSize, region, language, map), arg4);
    }

    /**
     * Parameters arrive as id, language, map, region, created but are bound as region, language,
     * map, id, created to follow the placeholders; created is a long, so it is bound without
     * narrowing.
     */
    @Override
    public Object removeNewsOlderWhen(final int id, final String language, final int map,
            final int region, final long created, final Continuation<? super Unit> arg5) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired outside the transaction so the outer finally can always release it,
                // whether binding, the delete or the commit fails.
                final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNewsOlderWhen.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, region);
                _argIndex = 2;
                _stmt.bindString(_argIndex, language);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, map);
                _argIndex = 4;
                _stmt.bindLong(_argIndex, id);
                _argIndex = 5;
                _stmt.bindLong(_argIndex, created);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfRemoveNewsOlderWhen.release(_stmt);
                }
            }
        }, arg5);
    }

    /**
     * Needs no invoker object: the lambda calls super.removeAllNotActualNews directly, which a
     * lambda inside this class may do, so the inherited body runs and not this override. It hands
     * that body the continuation the lambda receives, not $completion, and forwards the pinned
     * flag unchanged.
     */
    @Override
    public Object removeAllNotActualNews(final List<NewsListItem> news, final int region, final int from,
                                         final String language, boolean pinned, final Continuation<? super Unit> $completion) {
        return CoroutineLauncher.runInTransaction(__db,
                continuation -> super.removeAllNotActualNews(news, region, from, language, pinned, (Continuation) continuation), $completion);
    }

    /**
     * Builds a NewsListInvoker with this DAO, the list, region, from, language and a trailing 1;
     * updatePinnedNewsFlags builds the same invoker type with 0, so that trailing value is the
     * only difference between the two calls here.
     */
    @Override
    public Object removeAllNotActualPinnedNews(List<NewsPinnedListItem> news, int region, int from, String language, Continuation<? super Unit> $completion) {
        return CoroutineLauncher.runInTransaction(__db,
                new NewsListInvoker(this, news, region, from, language, 1), $completion);
    }

    /**
     * Same invoker type as removeAllNotActualPinnedNews with the trailing value 0; both run inside
     * runInTransaction on __db and complete through the caller's continuation.
     */
    @Override
    public Object updatePinnedNewsFlags(List<NewsPinnedListItem> news, int region, int from, String language, Continuation<? super Unit> $completion) {
        return CoroutineLauncher.runInTransaction(__db,
                new NewsListInvoker(this, news, region, from, language, 0), $completion);
    }

    /**
     * NewsSourceInvoker receives region, language, from in that order, while this method and
     * bridgeClearAllPinnedFlag take language before region.
     */
    @Override
    public Object clearAllPinnedFlag(String language, int region, int from, Continuation<? super Unit> $completion) {
        return CoroutineLauncher.runInTransaction(__db,
                new NewsSourceInvoker(this, region, language, from), $completion);
    }

    /**
     * Binds id, region, language, map, updated in that order. A call whose updated equals the
     * stored value deletes nothing, and a call with no matching row in scope also deletes nothing
     * and completes normally.
     */
    @Override
    public Object removeNotActualNews(final int id, final int region, final int map,
            final String language, final long updated, final Continuation<? super Unit> arg5) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is acquired before any binding so that each call starts
                // from this method's own values rather than those of an earlier call.
                final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNotActualNews.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, id);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, region);
                _argIndex = 3;
                _stmt.bindString(_argIndex, language);
                _argIndex = 4;
                _stmt.bindLong(_argIndex, map);
                _argIndex = 5;
                _stmt.bindLong(_argIndex, updated);
                try {
                    __db.beginTransaction();
                    try {
                        // Runs with all five placeholders bound; a row missing from the scope
                        // simply affects zero rows.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfRemoveNotActualNews.release(_stmt);
                }
            }
        }, arg5);
    }

    /**
     * Builds its SQL on every call because the NOT IN list needs one placeholder per id, so it
     * compiles a fresh statement each time instead of using a shared one. Rows in scope whose
     * created lies between the thresholds, both ends inclusive, and whose id is absent from
     * actualIds are deleted. With actualIds [4, 9] and thresholds 100 and 200, id 5 created 150
     * goes, id 4 created 150 stays, and id 5 created 250 stays.
     */
    @Override
    public Object removeAbsentNews(final String language, final int map, final int region,
            final List<Integer> actualIds, final long minCreatedThreshold, final long maxCreatedThreshold,
            final Continuation<? super Unit> arg3) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // builder starting with the fixed part of the query; the id placeholders follow
                final StringBuilder _stringBuilder = new StringBuilder("DELETE FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND created >= ? AND created <= ? AND id NOT IN (");
                // The list size sets how many id placeholders follow the fixed five.
                final int _inputSize = actualIds.size();
                // For 3 ids this appends ?,?,? so the finished SQL holds 8 placeholders in total.
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                // Compiled directly on __db, not taken from a shared statement, since each list
                // size needs different SQL.
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, region);
                _argIndex = 2;
                _stmt.bindString(_argIndex, language);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, map);
                _argIndex = 4;
                _stmt.bindLong(_argIndex, minCreatedThreshold);
                _argIndex = 5;
                _stmt.bindLong(_argIndex, maxCreatedThreshold);
                // Ids bind from index 6 upward in list order: with [4, 9], 4 goes to 6 and 9 to 7.
                // A duplicate id only repeats a value inside NOT IN and changes nothing.
                _argIndex = 6;
                // Each Integer is unboxed to int, so a null element throws NullPointerException
                // before the transaction opens and nothing is deleted.
                for (int _item : actualIds) {
                    _stmt.bindLong(_argIndex, _item);
                    _argIndex++;
                }
                // Unlike the shared-statement deletes, binding here happens before the transaction
                // opens and there is no release step afterwards.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, arg3);
    }

    /**
     * Maps read to 1 or 0 and binds it first, then id. There are no scope parameters, so marking
     * id 42 read marks every stored row with id 42.
     */
    @Override
    public Object setReadForNews(final int id, final boolean read,
            final Continuation<? super Unit> arg2) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfSetReadForNews.acquire();
                int _argIndex = 1;
                // The flag is bound before the id because SET read = ? precedes WHERE id = ? in
                // the SQL.
                final int _tmp = read ? 1 : 0;
                _stmt.bindLong(_argIndex, _tmp);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, id);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfSetReadForNews.release(_stmt);
                }
            }
        }, arg2);
    }

    /**
     * Binds pinned, id, region, language, map, so only rows with that id inside the scope change;
     * with map 3 a row holding map 0 or 3 is updated, one holding map 5 is not.
     */
    @Override
    public Object setPinnedForNews(final int id, final boolean pinned, final String language,
            final int map, final int region, final Continuation<? super Unit> arg5) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfSetPinnedForNews.acquire();
                int _argIndex = 1;
                // true becomes 1 and false 0, the same encoding the insert binding uses.
                final int _tmp = pinned ? 1 : 0;
                _stmt.bindLong(_argIndex, _tmp);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, id);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, region);
                _argIndex = 4;
                _stmt.bindString(_argIndex, language);
                _argIndex = 5;
                _stmt.bindLong(_argIndex, map);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfSetPinnedForNews.release(_stmt);
                }
            }
        }, arg5);
    }

    /**
     * Parameters arrive as id, language, map, region; binding order is id, region, language, map
     * to follow the WHERE clause.
     */
    @Override
    public Object removeNews(final int id, final String language, final int map,
            final int region, final Continuation<? super Unit> arg4) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNews.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, id);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, region);
                _argIndex = 3;
                _stmt.bindString(_argIndex, language);
                _argIndex = 4;
                _stmt.bindLong(_argIndex, map);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfRemoveNews.release(_stmt);
                }
            }
        }, arg4);
    }

    /**
     * Reads only the six list columns of pinned rows in scope, highest id first, with no limit.
     * The query is acquired and bound on the calling thread before execute; the Callable then runs
     * it and releases it in its finally.
     */
    @Override
    public Object getPinnedNewsTitles(final String language, final int map, final int region,
            final Continuation<? super List<NewsListItemDB>> arg3) {
        final String _sql = "SELECT id, title, created, pinned, read, category FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND pinned = 1 ORDER BY id DESC";
        // The count 3 must equal the placeholders in _sql; a mismatch between count and bound
        // indexes breaks the query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        // false keeps this read outside a transaction; the signal lets Room stop the running query
        // when the calling coroutine is cancelled.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsListItemDB>>() {
            @Override
            public List<NewsListItemDB> call() throws Exception {
                // Columns are read by fixed position 0 to 5, following the SELECT list id, title,
                // created, pinned, read, category; adding or reordering selected columns requires
                // moving these indexes too.
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    // getCount only sizes the list up front; an empty result yields an empty list,
                    // never null.
                    final List<NewsListItemDB> _result = new ArrayList<NewsListItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsListItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(0);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(1);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(2);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(3);
                        // Any nonzero stored value reads as true, so a stored 2 would also count
                        // as pinned here.
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(4);
                        _tmpRead = _tmp_1 != 0;
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(5);
                        _item = new NewsListItemDB(_tmpId,_tmpTitle,_tmpCreated,_tmpPinned,_tmpRead,_tmpCategory);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor and releasing the query both run even if mapping a row
                    // throws, so the query is returned in every outcome of the Callable.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg3);
    }

    /**
     * Returns ids of rows in scope whose read column is exactly 0, highest id first; a row holding
     * any other value counts as read for this query.
     */
    @Override
    public Object getUnreadNewsIds(final String language, final int map, final int region,
            final Continuation<? super List<Integer>> arg3) {
        final String _sql = "SELECT id FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND read = 0 ORDER BY id DESC";
        // Three placeholders: region, language and map, in that order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Integer _item;
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        // Each int is autoboxed into the Integer list in cursor order.
                        _item = _tmp;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg3);
    }

    /**
     * First page of a list: the newest storeSize rows in scope by descending id, so with 50 rows
     * and storeSize 20 the 20 highest ids come back. storeSize fills the last placeholder because
     * LIMIT comes last; in SQLite a negative limit means no upper bound, and 0 returns nothing.
     */
    @Override
    public Object getNewsTitles(final int storeSize, final String language, final int map,
            final int region, final Continuation<? super List<NewsListItemDB>> arg4) {
        final String _sql = "SELECT id, title, created, pinned, read, category FROM news WHERE region = ? AND language = ? AND map IN (0,?) ORDER BY id DESC LIMIT ?";
        // Four placeholders: region, language, map and the LIMIT value.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        _statement.bindLong(_argIndex, map);
        _argIndex = 4;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, storeSize);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsListItemDB>>() {
            @Override
            public List<NewsListItemDB> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    // The title list keeps descending id order from the SQL; nothing is re-sorted
                    // in Java.
                    final List<NewsListItemDB> _result = new ArrayList<NewsListItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsListItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(0);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(1);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(2);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(3);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(4);
                        _tmpRead = _tmp_1 != 0;
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(5);
                        _item = new NewsListItemDB(_tmpId,_tmpTitle,_tmpCreated,_tmpPinned,_tmpRead,_tmpCategory);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg4);
    }

    /**
     * Next page after a known id: only ids strictly below from, newest first, at most storeSize.
     * Passing the smallest id of the previous page continues without overlap; a page ending at id
     * 181 is followed by from 181, which starts at the next lower id present.
     */
    @Override
    public Object getNewsTitles(final int from, final int storeSize, final String language,
            final int map, final int region,
            final Continuation<? super List<NewsListItemDB>> arg5) {
        final String _sql = "SELECT id, title, created, pinned, read, category FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND id < ? ORDER BY id DESC LIMIT ?";
        // Five placeholders: region, language, map, from and the limit, bound in that order even
        // though from and storeSize are the first parameters.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        _statement.bindLong(_argIndex, map);
        _argIndex = 4;
        _statement.bindLong(_argIndex, from);
        _argIndex = 5;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, storeSize);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsListItemDB>>() {
            @Override
            public List<NewsListItemDB> call() throws Exception {
                // The column layout matches getNewsTitles without from, so both overloads map rows
                // identically.
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final List<NewsListItemDB> _result = new ArrayList<NewsListItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsListItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(0);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(1);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(2);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(3);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(4);
                        _tmpRead = _tmp_1 != 0;
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(5);
                        _item = new NewsListItemDB(_tmpId,_tmpTitle,_tmpCreated,_tmpPinned,_tmpRead,_tmpCategory);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg5);
    }

    /**
     * Returns one flag per row with that id across every region, language and map, ordered by nid
     * ascending; an id with no rows gives an empty list.
     */
    @Override
    public Object getNewsReadStatus(final int newsId, final Continuation<? super List<Boolean>> arg1) {
        // No scope placeholders exist, only the id.
        final String _sql = "SELECT read FROM news WHERE id = ? ORDER BY nid ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, newsId);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Boolean>>() {
            @Override
            public List<Boolean> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final List<Boolean> _result = new ArrayList<Boolean>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Boolean _item;
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        // Zero maps to false and every other value to true.
                        _item = _tmp != 0;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg1);
    }

    /**
     * Returns created values of rows with that id in scope, highest nid first; an empty list means
     * no such row in that scope.
     */
    @Override
    public Object getNewsCreated(final int id, final String language, final int map,
            final int region, final Continuation<? super List<Long>> arg4) {
        // Placeholders id, region, language, map, matching the binding order below.
        final String _sql = "SELECT created FROM news WHERE id = ? AND region = ? AND language = ? AND map IN (0,?) ORDER BY nid DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        _argIndex = 2;
        _statement.bindLong(_argIndex, region);
        _argIndex = 3;
        _statement.bindString(_argIndex, language);
        _argIndex = 4;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Long _item;
                        final long _tmp;
                        // created is read with getLong, so values beyond int range survive
                        // unchanged.
                        _tmp = _cursor.getLong(0);
                        _item = _tmp;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg4);
    }

    /**
     * Full rows rather than titles: SELECT * for the scope, highest id first, capped at
     * newsStoreSize, with pinned and unpinned rows mixed.
     */
    @Override
    public Object getAllNews(final int newsStoreSize, final String language, final int map,
            final int region, final Continuation<? super List<NewsItemDB>> arg4) {
        final String _sql = "SELECT * FROM news WHERE region = ? AND language = ? AND map IN (0,?) ORDER BY id DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        _statement.bindLong(_argIndex, map);
        _argIndex = 4;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, newsStoreSize);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsItemDB>>() {
            @Override
            public List<NewsItemDB> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    // Column positions for SELECT * are looked up by name once, before the loop,
                    // so the mapping below does not depend on the table's column order.
                    final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = ResultKt.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = ResultKt.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCreated = ResultKt.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = ResultKt.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfPinned = ResultKt.getColumnIndexOrThrow(_cursor, "pinned");
                    final int _cursorIndexOfRead = ResultKt.getColumnIndexOrThrow(_cursor, "read");
                    final int _cursorIndexOfMap = ResultKt.getColumnIndexOrThrow(_cursor, "map");
                    final int _cursorIndexOfRegion = ResultKt.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfCategory = ResultKt.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfNid = ResultKt.getColumnIndexOrThrow(_cursor, "nid");
                    // One NewsItemDB is built per cursor row, keeping the SQL order.
                    final List<NewsItemDB> _result = new ArrayList<NewsItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                        _tmpRead = _tmp_1 != 0;
                        final int _tmpMap;
                        _tmpMap = _cursor.getInt(_cursorIndexOfMap);
                        final int _tmpRegion;
                        _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        final int _tmpNid;
                        _tmpNid = _cursor.getInt(_cursorIndexOfNid);
                        // Arguments follow the same field order as the insert binding, id through
                        // nid, so a row read here carries every column the insert wrote.
                        _item = new NewsItemDB(_tmpId,_tmpTitle,_tmpDescription,_tmpCreated,_tmpUpdated,_tmpLanguage,_tmpPinned,_tmpRead,_tmpMap,_tmpRegion,_tmpCategory,_tmpNid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg4);
    }

    /**
     * Paged full-row read: same as the other getAllNews but restricted to ids below from, so from
     * 181 with newsStoreSize 20 yields at most 20 rows with ids under 181.
     */
    @Override
    public Object getAllNews(final int from, final int newsStoreSize, final String language,
            final int map, final int region,
            final Continuation<? super List<NewsItemDB>> arg5) {
        final String _sql = "SELECT * FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND id < ? ORDER BY id DESC LIMIT ?";
        // Five placeholders: region, language, map, from and the limit.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        _statement.bindLong(_argIndex, map);
        _argIndex = 4;
        _statement.bindLong(_argIndex, from);
        _argIndex = 5;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, newsStoreSize);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsItemDB>>() {
            @Override
            public List<NewsItemDB> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    // Name-based column lookup as in the unpaged overload, resolved once per call.
                    final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = ResultKt.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = ResultKt.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCreated = ResultKt.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = ResultKt.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfPinned = ResultKt.getColumnIndexOrThrow(_cursor, "pinned");
                    final int _cursorIndexOfRead = ResultKt.getColumnIndexOrThrow(_cursor, "read");
                    final int _cursorIndexOfMap = ResultKt.getColumnIndexOrThrow(_cursor, "map");
                    final int _cursorIndexOfRegion = ResultKt.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfCategory = ResultKt.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfNid = ResultKt.getColumnIndexOrThrow(_cursor, "nid");
                    final List<NewsItemDB> _result = new ArrayList<NewsItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                        _tmpRead = _tmp_1 != 0;
                        final int _tmpMap;
                        _tmpMap = _cursor.getInt(_cursorIndexOfMap);
                        final int _tmpRegion;
                        _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        final int _tmpNid;
                        _tmpNid = _cursor.getInt(_cursorIndexOfNid);
                        // The built item mirrors every stored column, including nid, which may
                        // read as 0 when the stored value is NULL, since getInt returns 0 for NULL
                        // in Android cursors.
                        _item = new NewsItemDB(_tmpId,_tmpTitle,_tmpDescription,_tmpCreated,_tmpUpdated,_tmpLanguage,_tmpPinned,_tmpRead,_tmpMap,_tmpRegion,_tmpCategory,_tmpNid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg5);
    }

    /**
     * All pinned rows in scope, highest id first, with no LIMIT, so the result grows with the
     * number of pinned rows.
     */
    @Override
    public Object getPinnedNews(final String language, final int map, final int region,
            final Continuation<? super List<NewsItemDB>> arg3) {
        // pinned = 1 matches only rows stored as exactly 1, which is what the insert and
        // setPinnedForNews write for true.
        final String _sql = "SELECT * FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND pinned = 1 ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsItemDB>>() {
            @Override
            public List<NewsItemDB> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = ResultKt.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = ResultKt.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCreated = ResultKt.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = ResultKt.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfPinned = ResultKt.getColumnIndexOrThrow(_cursor, "pinned");
                    final int _cursorIndexOfRead = ResultKt.getColumnIndexOrThrow(_cursor, "read");
                    final int _cursorIndexOfMap = ResultKt.getColumnIndexOrThrow(_cursor, "map");
                    final int _cursorIndexOfRegion = ResultKt.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfCategory = ResultKt.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfNid = ResultKt.getColumnIndexOrThrow(_cursor, "nid");
                    // Pinned rows are mapped with the same name-based indexes as the other
                    // full-row reads.
                    final List<NewsItemDB> _result = new ArrayList<NewsItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                        _tmpRead = _tmp_1 != 0;
                        final int _tmpMap;
                        _tmpMap = _cursor.getInt(_cursorIndexOfMap);
                        final int _tmpRegion;
                        _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        final int _tmpNid;
                        _tmpNid = _cursor.getInt(_cursorIndexOfNid);
                        _item = new NewsItemDB(_tmpId,_tmpTitle,_tmpDescription,_tmpCreated,_tmpUpdated,_tmpLanguage,_tmpPinned,_tmpRead,_tmpMap,_tmpRegion,_tmpCategory,_tmpNid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg3);
    }

    /**
     * Ids only, for pinned rows in scope, highest id first and without a limit.
     */
    @Override
    public Object getPinnedNewsIds(final String language, final int map, final int region,
            final Continuation<? super List<Integer>> arg3) {
        final String _sql = "SELECT id FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND pinned = 1 ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Integer _item;
                        final int _tmp;
                        // The single selected column is read at position 0.
                        _tmp = _cursor.getInt(0);
                        _item = _tmp;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg3);
    }

    /**
     * Has no language parameter and no language filter, so pinned rows of every language in the
     * region and map scope come back together, highest id first.
     */
    @Override
    public Object getPinnedNews(final int map, final int region,
            final Continuation<? super List<NewsItemDB>> arg2) {
        final String _sql = "SELECT * FROM news WHERE region = ? AND map IN (0,?) AND pinned = 1 ORDER BY id DESC";
        // Only two placeholders, region and map, matching the count given here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsItemDB>>() {
            @Override
            public List<NewsItemDB> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = ResultKt.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = ResultKt.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCreated = ResultKt.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = ResultKt.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfPinned = ResultKt.getColumnIndexOrThrow(_cursor, "pinned");
                    final int _cursorIndexOfRead = ResultKt.getColumnIndexOrThrow(_cursor, "read");
                    final int _cursorIndexOfMap = ResultKt.getColumnIndexOrThrow(_cursor, "map");
                    final int _cursorIndexOfRegion = ResultKt.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfCategory = ResultKt.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfNid = ResultKt.getColumnIndexOrThrow(_cursor, "nid");
                    // Rows of different languages are interleaved purely by descending id.
                    final List<NewsItemDB> _result = new ArrayList<NewsItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                        _tmpRead = _tmp_1 != 0;
                        final int _tmpMap;
                        _tmpMap = _cursor.getInt(_cursorIndexOfMap);
                        final int _tmpRegion;
                        _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        final int _tmpNid;
                        _tmpNid = _cursor.getInt(_cursorIndexOfNid);
                        _item = new NewsItemDB(_tmpId,_tmpTitle,_tmpDescription,_tmpCreated,_tmpUpdated,_tmpLanguage,_tmpPinned,_tmpRead,_tmpMap,_tmpRegion,_tmpCategory,_tmpNid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg2);
    }

    /**
     * Pinned ids for a region and map across every language; the result can hold the same id more
     * than once if that id is stored under several languages.
     */
    @Override
    public Object getPinnedNewsIds(final int map, final int region,
            final Continuation<? super List<Integer>> arg2) {
        final String _sql = "SELECT id FROM news WHERE region = ? AND map IN (0,?) AND pinned = 1 ORDER BY id DESC";
        // Two placeholders: region and map.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Integer _item;
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        _item = _tmp;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg2);
    }

    /**
     * Looks up rows with one id inside the full scope and returns them as a list, so the caller
     * handles zero or several matches; since every match shares that id, the sort leaves their
     * relative order to SQLite.
     */
    @Override
    public Object getNews(final int newsId, final String language, final int map, final int region,
            final Continuation<? super List<NewsItemDB>> arg4) {
        final String _sql = "SELECT * FROM news WHERE id = ? AND region = ? AND language = ? AND map IN (0,?) ORDER BY id DESC";
        // Placeholders id, region, language, map in that order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, newsId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, region);
        _argIndex = 3;
        _statement.bindString(_argIndex, language);
        _argIndex = 4;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsItemDB>>() {
            @Override
            public List<NewsItemDB> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = ResultKt.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = ResultKt.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCreated = ResultKt.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = ResultKt.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfPinned = ResultKt.getColumnIndexOrThrow(_cursor, "pinned");
                    final int _cursorIndexOfRead = ResultKt.getColumnIndexOrThrow(_cursor, "read");
                    final int _cursorIndexOfMap = ResultKt.getColumnIndexOrThrow(_cursor, "map");
                    final int _cursorIndexOfRegion = ResultKt.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfCategory = ResultKt.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfNid = ResultKt.getColumnIndexOrThrow(_cursor, "nid");
                    // A missing id produces an empty list rather than null.
                    final List<NewsItemDB> _result = new ArrayList<NewsItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                        _tmpRead = _tmp_1 != 0;
                        final int _tmpMap;
                        _tmpMap = _cursor.getInt(_cursorIndexOfMap);
                        final int _tmpRegion;
                        _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        final int _tmpNid;
                        _tmpNid = _cursor.getInt(_cursorIndexOfNid);
                        _item = new NewsItemDB(_tmpId,_tmpTitle,_tmpDescription,_tmpCreated,_tmpUpdated,_tmpLanguage,_tmpPinned,_tmpRead,_tmpMap,_tmpRegion,_tmpCategory,_tmpNid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg4);
    }

    /**
     * Same id lookup without the language filter, so matches in any language within the region and
     * map scope are returned.
     */
    @Override
    public Object getNews(final int newsId, final int map, final int region,
            final Continuation<? super List<NewsItemDB>> arg3) {
        final String _sql = "SELECT * FROM news WHERE id = ? AND region = ? AND map IN (0,?) ORDER BY id DESC";
        // Three placeholders: id, region and map.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, newsId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, region);
        _argIndex = 3;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsItemDB>>() {
            @Override
            public List<NewsItemDB> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = ResultKt.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = ResultKt.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCreated = ResultKt.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = ResultKt.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfPinned = ResultKt.getColumnIndexOrThrow(_cursor, "pinned");
                    final int _cursorIndexOfRead = ResultKt.getColumnIndexOrThrow(_cursor, "read");
                    final int _cursorIndexOfMap = ResultKt.getColumnIndexOrThrow(_cursor, "map");
                    final int _cursorIndexOfRegion = ResultKt.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfCategory = ResultKt.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfNid = ResultKt.getColumnIndexOrThrow(_cursor, "nid");
                    final List<NewsItemDB> _result = new ArrayList<NewsItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                        _tmpRead = _tmp_1 != 0;
                        final int _tmpMap;
                        _tmpMap = _cursor.getInt(_cursorIndexOfMap);
                        final int _tmpRegion;
                        _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        final int _tmpNid;
                        _tmpNid = _cursor.getInt(_cursorIndexOfNid);
                        _item = new NewsItemDB(_tmpId,_tmpTitle,_tmpDescription,_tmpCreated,_tmpUpdated,_tmpLanguage,_tmpPinned,_tmpRead,_tmpMap,_tmpRegion,_tmpCategory,_tmpNid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg3);
    }

    /**
     * Unlike the other id queries, sorts ascending, lowest id first; it has no limit and ignores
     * pinned and read.
     */
    @Override
    public Object getAllNewsIds(final String language, final int map, final int region,
            final Continuation<? super List<Integer>> arg3) {
        final String _sql = "SELECT id FROM news WHERE region = ? AND language = ? AND map IN (0,?) ORDER BY id ASC";
        // Three placeholders: region, language and map.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Integer _item;
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        _item = _tmp;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg3);
    }

    /**
     * Newest storeSize rows in scope whose pinned value is exactly 0. Pinned rows are filtered out
     * before the limit applies, so with 5 pinned rows among the top 25 and storeSize 20, the 20
     * newest unpinned rows come back.
     */
    @Override
    public Object getNotPinnedNews(final int storeSize, final String language, final int map,
            final int region, final Continuation<? super List<NewsItemDB>> arg4) {
        final String _sql = "SELECT * FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND pinned = 0 ORDER BY id DESC LIMIT ?";
        // Four placeholders: region, language, map and the limit.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        _statement.bindLong(_argIndex, map);
        _argIndex = 4;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, storeSize);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsItemDB>>() {
            @Override
            public List<NewsItemDB> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = ResultKt.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = ResultKt.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCreated = ResultKt.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = ResultKt.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfPinned = ResultKt.getColumnIndexOrThrow(_cursor, "pinned");
                    final int _cursorIndexOfRead = ResultKt.getColumnIndexOrThrow(_cursor, "read");
                    final int _cursorIndexOfMap = ResultKt.getColumnIndexOrThrow(_cursor, "map");
                    final int _cursorIndexOfRegion = ResultKt.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfCategory = ResultKt.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfNid = ResultKt.getColumnIndexOrThrow(_cursor, "nid");
                    final List<NewsItemDB> _result = new ArrayList<NewsItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                        _tmpRead = _tmp_1 != 0;
                        final int _tmpMap;
                        _tmpMap = _cursor.getInt(_cursorIndexOfMap);
                        final int _tmpRegion;
                        _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        final int _tmpNid;
                        _tmpNid = _cursor.getInt(_cursorIndexOfNid);
                        _item = new NewsItemDB(_tmpId,_tmpTitle,_tmpDescription,_tmpCreated,_tmpUpdated,_tmpLanguage,_tmpPinned,_tmpRead,_tmpMap,_tmpRegion,_tmpCategory,_tmpNid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg4);
    }

    /**
     * Paged unpinned read: rows with id below from and pinned 0, at most storeSize, highest id
     * first. Placeholders bind region, language, map, from, storeSize even though the parameters
     * start with from and storeSize.
     */
    @Override
    public Object getNotPinnedNews(final int from, final int storeSize, final String language,
            final int map, final int region,
            final Continuation<? super List<NewsItemDB>> arg5) {
        final String _sql = "SELECT * FROM news WHERE region = ? AND language = ? AND map IN (0,?) AND id < ? AND pinned = 0 ORDER BY id DESC LIMIT ?";
        // Five placeholders, with from bound before the limit.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        _argIndex = 3;
        _statement.bindLong(_argIndex, map);
        _argIndex = 4;
        _statement.bindLong(_argIndex, from);
        _argIndex = 5;
        // binds the last argument, then creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, _argIndex, storeSize);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewsItemDB>>() {
            @Override
            public List<NewsItemDB> call() throws Exception {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = ResultKt.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = ResultKt.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfCreated = ResultKt.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = ResultKt.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfPinned = ResultKt.getColumnIndexOrThrow(_cursor, "pinned");
                    final int _cursorIndexOfRead = ResultKt.getColumnIndexOrThrow(_cursor, "read");
                    final int _cursorIndexOfMap = ResultKt.getColumnIndexOrThrow(_cursor, "map");
                    final int _cursorIndexOfRegion = ResultKt.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfCategory = ResultKt.getColumnIndexOrThrow(_cursor, "category");
                    final int _cursorIndexOfNid = ResultKt.getColumnIndexOrThrow(_cursor, "nid");
                    final List<NewsItemDB> _result = new ArrayList<NewsItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final NewsItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final boolean _tmpPinned;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfPinned);
                        _tmpPinned = _tmp != 0;
                        final boolean _tmpRead;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
                        _tmpRead = _tmp_1 != 0;
                        final int _tmpMap;
                        _tmpMap = _cursor.getInt(_cursorIndexOfMap);
                        final int _tmpRegion;
                        _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
                        final String _tmpCategory;
                        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        final int _tmpNid;
                        _tmpNid = _cursor.getInt(_cursorIndexOfNid);
                        _item = new NewsItemDB(_tmpId,_tmpTitle,_tmpDescription,_tmpCreated,_tmpUpdated,_tmpLanguage,_tmpPinned,_tmpRead,_tmpMap,_tmpRegion,_tmpCategory,_tmpNid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, arg5);
    }

    // Bridges the invokers use to run the inherited NewsDao bodies inside a transaction.
    static Object bridgeRemoveOutdatedNews(NewsDao_Impl dao, int storeSize, String language, int region,
            int map, Continuation continuation) {
        // Static and visible within the package, so code outside this class that holds a DAO
        // instance can reach the inherited body; it forwards to a private method because a super
        // call is only allowed inside this class.
        return dao.superRemoveOutdatedNews(storeSize, language, region, map, continuation);
    }

    /**
     * Forwards list, region, from and language unchanged; the raw List and Continuation types
     * accept whatever the caller holds without generic checks.
     */
    static Object bridgeUpdatePinnedNewsFlags(NewsDao_Impl dao, List news, int region, int from,
            String language, Continuation continuation) {
        return dao.superUpdatePinnedNewsFlags(news, region, from, language, continuation);
    }

    /**
     * Same forwarding pattern for removeAllNotActualPinnedNews, with arguments passed in the order
     * received.
     */
    static Object bridgeRemoveAllNotActualPinnedNews(NewsDao_Impl dao, List news, int region, int from,
            String language, Continuation continuation) {
        return dao.superRemoveAllNotActualPinnedNews(news, region, from, language, continuation);
    }

    /**
     * Takes language before region, the same order as clearAllPinnedFlag itself, and passes them
     * through in that order.
     */
    static Object bridgeClearAllPinnedFlag(NewsDao_Impl dao, String language, int region, int from,
            Continuation continuation) {
        return dao.superClearAllPinnedFlag(language, region, from, continuation);
    }

    /**
     * Calls NewsDao's own removeOutdatedNews. Calling this.removeOutdatedNews instead would
     * dispatch to the override above and open another runInTransaction around the same work.
     */
    private Object superRemoveOutdatedNews(int storeSize, String language, int region, int map,
            Continuation continuation) {
        return super.removeOutdatedNews(storeSize, language, region, map, continuation);
    }

    /**
     * Reaches the inherited updatePinnedNewsFlags; the override in this class would wrap the call
     * in a new invoker and transaction again.
     */
    private Object superUpdatePinnedNewsFlags(List news, int region, int from, String language,
            Continuation continuation) {
        return super.updatePinnedNewsFlags(news, region, from, language, continuation);
    }

    /**
     * Reaches the inherited removeAllNotActualPinnedNews, bypassing the override that routes
     * through NewsListInvoker.
     */
    private Object superRemoveAllNotActualPinnedNews(List news, int region, int from, String language,
            Continuation continuation) {
        return super.removeAllNotActualPinnedNews(news, region, from, language, continuation);
    }

    /**
     * Reaches the inherited clearAllPinnedFlag, bypassing the override that routes through
     * NewsSourceInvoker.
     */
    private Object superClearAllPinnedFlag(String language, int region, int from, Continuation continuation) {
        return super.clearAllPinnedFlag(language, region, from, continuation);
    }
}
