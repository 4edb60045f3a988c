/*
 * Implements BannerDao over the Room database. Writes go through one reusable insertion adapter,
 * three shared prepared statements, or a statement compiled per call, each run inside an explicit
 * transaction. Two queries read either whole banners or only their ids. Every query and delete
 * scopes rows the same way: region and language must match, and map must be 0 or the requested
 * map. Shared and pooled statements are acquired for each call and handed back in a finally block
 * once execution or cursor reading ends.
 */
package ru.cyvezo.transport.cache.banner;

import app.dispatch.DataUtilsKt;

import androidx.room.CoroutinesRoom;
import androidx.room.util.StringUtil;

import a.CoroutineLauncher;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.cyvezo.transport.api.models.banner.BannerListItem;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BannerDao_Impl extends BannerDao {
    // Database that every statement here compiles against and whose transactions wrap each write.
    private final RoomDatabase __db;

    // One adapter binds a BannerItemDB into the INSERT statement, and both the single insert and
    // the batch insert use it.
    private final EntityInsertionAdapter __insertionAdapterOfBannerItemDB;

    // Shared statements keep their compiled SQL between calls. Each must be released after use so
    // that the next caller can acquire it again.
    private final SharedSQLiteStatement __preparedStmtOfRemoveAllBanners;

    private final SharedSQLiteStatement __preparedStmtOfRemoveNotActualBanner;

    private final SharedSQLiteStatement __preparedStmtOfUpdateBannerWeight;

    public BannerDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBannerItemDB = new EntityInsertionAdapter<BannerItemDB>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row that conflicts on a key instead of failing.
                // nullif(?, 0) stores a bid of 0 as SQL NULL, while a bid of 42 is stored as 42.
                return "INSERT OR REPLACE INTO `banner` (`id`,`title`,`subtitle`,`picture`,`url`,`language`,`updated`,`map`,`region`,`weight`,`bid`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                                final BannerItemDB entity) {
                // Bind indexes 1 to 11 follow the column order in the INSERT. bindString throws on
                // null, so title, subtitle, picture, url and language must be non-null.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getTitle());
                statement.bindString(3, entity.getSubtitle());
                statement.bindString(4, entity.getPicture());
                statement.bindString(5, entity.getUrl());
                statement.bindString(6, entity.getLanguage());
                statement.bindLong(7, entity.getUpdated());
                statement.bindLong(8, entity.getMap());
                statement.bindLong(9, entity.getRegion());
                statement.bindLong(10, entity.getWeight());
                statement.bindLong(11, entity.getBid());
            }
        };
        this.__preparedStmtOfRemoveAllBanners = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // map IN (0,?) makes banners stored with map 0 belong to every map. With map 5
                // bound, rows whose map is 0 or 5 are deleted.
                final String _query = "DELETE FROM banner WHERE region = ? AND language = ? AND map IN (0,?)";
                return _query;
            }
        };
        this.__preparedStmtOfRemoveNotActualBanner = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes the banner only when its stored updated stamp differs from the one
                // passed in. With a stored value of 100, passing 100 keeps the row and passing 120
                // deletes it.
                final String _query = "DELETE FROM banner WHERE id = ? AND region = ? AND language = ? AND map IN (0,?)  AND updated != ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateBannerWeight = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The weight != ? guard skips rows that already have this weight, so an unchanged
                // weight writes nothing.
                final String _query = "UPDATE banner SET weight = ? WHERE id = ? AND weight != ?";
                return _query;
            }
        };
    }

    @Override
    public Object insertBanner(final BannerItemDB banner, final Continuation<? super Unit> $completion) {
        // The true flag makes Room run the callable on its transaction executor. Inside, the
        // explicit begin and end decide whether the write commits.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                __db.beginTransaction();
                try {
                    // If the insert throws, setTransactionSuccessful is skipped and endTransaction
                    // rolls the transaction back.
                    __insertionAdapterOfBannerItemDB.insert(banner);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object insertBanners(final List<BannerItemDB> banners,
                                final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                __db.beginTransaction();
                try {
                    // The whole list is inserted in one transaction, so a failure part way through
                    // rolls back every banner in the batch. An empty list inserts nothing.
                    __insertionAdapterOfBannerItemDB.insert(banners);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object removeAllBanners(final String language, final int map, final int region,
                                   final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The outer finally returns the statement to the shared pool even when the delete
                // throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllBanners.acquire();
                int _argIndex = 1;
                // Binding follows the placeholder order in the SQL (region, language, map), not
                // the order of the method's parameters.
                _stmt.bindLong(_argIndex, region);
                _argIndex = 2;
                _stmt.bindString(_argIndex, language);
                _argIndex = 3;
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
                    __preparedStmtOfRemoveAllBanners.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object removeAbsentBanners(final String language, final int map, final int region,
                                      final List<Integer> actualIds,
                                      final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The SQL is built on every call because the number of placeholders follows
                // actualIds. For example, three ids give NOT IN (?,?,?), which are bound at
                // indexes 4, 5 and 6 after region, language and map.
                final StringBuilder _stringBuilder = new StringBuilder("DELETE FROM banner WHERE region = ? AND language = ? AND map IN (0,?) AND id NOT IN (");
                final int _inputSize = actualIds.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                // The statement is compiled directly rather than taken from a shared statement,
                // because its SQL text changes with the size of the list.
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, region);
                _argIndex = 2;
                _stmt.bindString(_argIndex, language);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, map);
                _argIndex = 4;
                // Each Integer is unboxed here, so a null element in actualIds throws
                // NullPointerException before anything is deleted.
                for (int _item : actualIds) {
                    _stmt.bindLong(_argIndex, _item);
                    _argIndex++;
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object removeAllNotActualBanners(final List<BannerListItem> banners, final int region,
                                            final int map, final String language,
                                            final Continuation<? super Unit> $completion) {
        // Prepares no statement of its own. It hands CoroutineLauncher.runInTransaction the
        // database and a lambda that calls the inherited BannerDao version with whatever
        // continuation the lambda receives.
        return CoroutineLauncher.runInTransaction(__db, (p1) -> BannerDao_Impl.super.removeAllNotActualBanners(banners, region, map, language, (Continuation) p1), $completion);

    }

    @Override
    public Object removeNotActualBanner(final int id, final int region, final int map,
                                        final String language, final long nativeBannerUpdated,
                                        final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The binding order id, region, language, map, updated matches the placeholders in
                // the shared DELETE.
                final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNotActualBanner.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, id);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, region);
                _argIndex = 3;
                _stmt.bindString(_argIndex, language);
                _argIndex = 4;
                _stmt.bindLong(_argIndex, map);
                _argIndex = 5;
                _stmt.bindLong(_argIndex, nativeBannerUpdated);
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
                    __preparedStmtOfRemoveNotActualBanner.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object updateBannerWeight(final int bannerId, final int weight,
                                     final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBannerWeight.acquire();
                int _argIndex = 1;
                // The weight is bound twice: at index 1 for the SET clause and at index 3 for the
                // guard that skips unchanged rows.
                _stmt.bindLong(_argIndex, weight);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, bannerId);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, weight);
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
                    __preparedStmtOfUpdateBannerWeight.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object getAllBanners(final String language, final int map, final int region,
                                final Continuation<? super List<BannerItemDB>> $completion) {
        // Rows come back lowest weight first. The pooled statement is released in the finally
        // block, after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM banner WHERE region = ? AND language = ? AND map IN (0,?) ORDER BY weight ASC", 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        // binds the map argument at index 3 and creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, 3, map);
        // A read needs no transaction, so the flag is false. The cancellation signal lets a
        // cancelled coroutine abort the running query.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BannerItemDB>>() {
            @Override
            public List<BannerItemDB> call() {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    // Column indexes are looked up by name once, before the loop, so the column
                    // order returned by SELECT * does not matter.
                    final int _cursorIndexOfId = cursors.CursorUtils.getColumnIndex(_cursor, "id");
                    final int _cursorIndexOfTitle = cursors.CursorUtils.getColumnIndex(_cursor, "title");
                    final int _cursorIndexOfSubtitle = cursors.CursorUtils.getColumnIndex(_cursor, "subtitle");
                    final int _cursorIndexOfPicture = cursors.CursorUtils.getColumnIndex(_cursor, "picture");
                    final int _cursorIndexOfUrl = cursors.CursorUtils.getColumnIndex(_cursor, "url");
                    final int _cursorIndexOfLanguage = cursors.CursorUtils.getColumnIndex(_cursor, "language");
                    final int _cursorIndexOfUpdated = cursors.CursorUtils.getColumnIndex(_cursor, "updated");
                    final int _cursorIndexOfMap = cursors.CursorUtils.getColumnIndex(_cursor, "map");
                    final int _cursorIndexOfRegion = cursors.CursorUtils.getColumnIndex(_cursor, "region");
                    final int _cursorIndexOfWeight = cursors.CursorUtils.getColumnIndex(_cursor, "weight");
                    final int _cursorIndexOfBid = cursors.CursorUtils.getColumnIndex(_cursor, "bid");
                    // The list is presized from the cursor's row count. When no row matches, the
                    // method returns an empty list rather than null.
                    final List<BannerItemDB> _result = new ArrayList<BannerItemDB>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final BannerItemDB _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpSubtitle;
                        _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                        final String _tmpPicture;
                        _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final long _tmpUpdated;
                        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        final int _tmpMap;
                        _tmpMap = _cursor.getInt(_cursorIndexOfMap);
                        final int _tmpRegion;
                        _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
                        final int _tmpWeight;
                        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
                        final long _tmpBid;
                        _tmpBid = _cursor.getLong(_cursorIndexOfBid);
                        // The constructor arguments follow the same column order that the INSERT
                        // uses.
                        _item = new BannerItemDB(_tmpId,_tmpTitle,_tmpSubtitle,_tmpPicture,_tmpUrl,_tmpLanguage,_tmpUpdated,_tmpMap,_tmpRegion,_tmpWeight,_tmpBid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object getAllBannerIds(final String language, final int map, final int region,
                                  final Continuation<? super List<Integer>> $completion) {
        // Same row scope and weight ordering as getAllBanners, but only the id column is read, so
        // the ids come back in display order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM banner WHERE region = ? AND language = ? AND map IN (0,?) ORDER BY weight ASC", 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, region);
        _argIndex = 2;
        _statement.bindString(_argIndex, language);
        // binds the map argument at index 3 and creates the cancellation signal
        final CancellationSignal _cancellationSignal = org.spongycastle.crypto.digests.a_2.d(_statement, 3, map);
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() {
                final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
                try {
                    final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Integer _item;
                        // Column 0 is used because id is the only selected column.
                        _item = _cursor.getInt(0);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are needed, since every banner column maps to a plain int, long or
        // String.
        return Collections.emptyList();
    }
}
