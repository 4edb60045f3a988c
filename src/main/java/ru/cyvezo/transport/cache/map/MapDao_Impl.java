/*
 * Stores and queries a local cache of regions, maps, map groups, features, tags and tag
 * references, one SQLite table each, on top of Room. Reads either build a pooled RoomSQLiteQuery
 * or take a query the caller built. They run it through CoroutinesRoom.execute outside a
 * transaction and copy each cursor row into a DB item. Writes open an explicit transaction and do
 * one of three things: insert through an INSERT OR REPLACE adapter, run a cached
 * SharedSQLiteStatement, or compile a DELETE whose IN list is sized to the caller's ids. The
 * removeNotActual statements each drop rows whose parent key is gone, so maps must be pruned
 * before groups and tags, groups before features, and tags before refs. Composite operations run
 * the inherited MapDao bodies rather than code in this class.
 */
package ru.cyvezo.transport.cache.map;

import app.dispatch.DataUtilsKt;

import androidx.room.CoroutinesRoom;
import androidx.room.util.StringUtil;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.spongycastle.crypto.digests.a_2;

import bravifen.ResultKt;

import ru.cyvezo.transport.api.models.info.RegionItem;
import ru.cyvezo.transport.api.models.map.MapFeature;
import ru.cyvezo.transport.api.models.map.MapListItem;

/**
 * Concrete MapDao whose every field is final and built in the constructor. Each method returns
 * whatever CoroutinesRoom.execute or a.CoroutineLauncher.runInTransaction returns for the given
 * continuation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MapDao_Impl extends MapDao {
  // The one database that every adapter, cached statement and query here runs against; write
  // methods also call its beginTransaction, setTransactionSuccessful and endTransaction directly.
  private final RoomDatabase __db;

  // Each insertion adapter pairs one INSERT OR REPLACE statement with a bind method that copies
  // the entity's getters into the placeholders in column order; one adapter per table.
  private final EntityInsertionAdapter<RegionItemDB> __insertionAdapterOfRegionItemDB;

  private final EntityInsertionAdapter<MapItemDB> __insertionAdapterOfMapItemDB;

  private final EntityInsertionAdapter<MapGroupItemDB> __insertionAdapterOfMapGroupItemDB;

  private final EntityInsertionAdapter<MapFeatureItemDB> __insertionAdapterOfMapFeatureItemDB;

  private final EntityInsertionAdapter<MapTagItemDB> __insertionAdapterOfMapTagItemDB;

  private final EntityInsertionAdapter<MapTagRefItemDB> __insertionAdapterOfMapTagRefItemDB;

  // Cached statements with fixed SQL. A caller takes the compiled statement with acquire, binds
  // its arguments and must hand it back with release so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllRegions;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRegionWeight;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRegionNameAndGroup;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMapWeight;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAllMaps;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMapUpdated;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNotActualMaps;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNotUpdatedMaps;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNotActualGroups;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNotActualFeatures;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNotActualTags;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNotActualRefs;

  // Only the SQL text and binding code are fixed here; nothing reaches the database until one of
  // the methods below runs.
  public MapDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRegionItemDB = new EntityInsertionAdapter<RegionItemDB>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) writes NULL into rid whenever the entity's rid is 0, so an item without a
        // rid yet never stores 0 there: rid 0 becomes NULL, rid 7 stays 7. OR REPLACE means a row
        // clashing on a unique or primary key is deleted and the new one written instead of
        // failing.
        return "INSERT OR REPLACE INTO `region` (`id`,`name`,`batch`,`language`,`weight`,`rid`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RegionItemDB entity) {
        // Placeholder numbers must follow the column list in createQuery: id 1, name 2, batch 3,
        // language 4, weight 5, rid 6. Moving a column in one place without the other silently
        // writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindLong(3, entity.getBatch());
        statement.bindString(4, entity.getLanguage());
        statement.bindLong(5, entity.getWeight());
        statement.bindLong(6, entity.getRid());
      }
    };
    this.__insertionAdapterOfMapItemDB = new EntityInsertionAdapter<MapItemDB>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same pattern for map rows: updated and weight are integers, region holds a region id,
        // and mid is the column behind nullif at placeholder 7.
        return "INSERT OR REPLACE INTO `map` (`id`,`name`,`language`,`updated`,`region`,`weight`,`mid`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MapItemDB entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getLanguage());
        statement.bindLong(4, entity.getUpdated());
        statement.bindLong(5, entity.getRegion());
        statement.bindLong(6, entity.getWeight());
        statement.bindLong(7, entity.getMid());
      }
    };
    this.__insertionAdapterOfMapGroupItemDB = new EntityInsertionAdapter<MapGroupItemDB>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Group rows carry the owning map's mid, which the joins below match against map.mid; gid
        // is the nullif column and is what features point to.
        return "INSERT OR REPLACE INTO `map_group` (`id`,`name`,`mid`,`gid`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MapGroupItemDB entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindLong(3, entity.getMid());
        statement.bindLong(4, entity.getGid());
      }
    };
    this.__insertionAdapterOfMapFeatureItemDB = new EntityInsertionAdapter<MapFeatureItemDB>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Feature rows point to their group through gid, which the joins in getFeatures match
        // against map_group.gid; groupId is bound separately at 5 and fid is the nullif column.
        return "INSERT OR REPLACE INTO `map_feature` (`id`,`name`,`filter`,`display`,`groupId`,`gid`,`fid`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MapFeatureItemDB entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        // Booleans are stored as 1 or 0. getFeatures turns any nonzero value back into true, so
        // the two sides must keep this encoding.
        final int _tmp = entity.getFilter() ? 1 : 0;
        statement.bindLong(3, _tmp);
        final int _tmp_1 = entity.getDisplay() ? 1 : 0;
        statement.bindLong(4, _tmp_1);
        statement.bindLong(5, entity.getGroupId());
        statement.bindLong(6, entity.getGid());
        statement.bindLong(7, entity.getFid());
      }
    };
    this.__insertionAdapterOfMapTagItemDB = new EntityInsertionAdapter<MapTagItemDB>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // map_tag has no id column; tid is the nullif column, and mid ties the tag to a map for
        // removeNotActualTags.
        return "INSERT OR REPLACE INTO `map_tag` (`name`,`address`,`description`,`lat`,`lng`,`status`,`mid`,`tid`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MapTagItemDB entity) {
        statement.bindString(1, entity.getName());
        statement.bindString(2, entity.getAddress());
        statement.bindString(3, entity.getDescription());
        // Coordinates go in as doubles; the cursor converter below reads them back with getDouble.
        statement.bindDouble(4, entity.getLat());
        statement.bindDouble(5, entity.getLng());
        final int _tmp = entity.getStatus() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getMid());
        statement.bindLong(8, entity.getTid());
      }
    };
    this.__insertionAdapterOfMapTagRefItemDB = new EntityInsertionAdapter<MapTagRefItemDB>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A reference row links a tag tid to a feature fid; rid is the nullif column.
        return "INSERT OR REPLACE INTO `map_tag_ref` (`tid`,`fid`,`rid`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MapTagRefItemDB entity) {
        statement.bindLong(1, entity.getTid());
        statement.bindLong(2, entity.getFid());
        statement.bindLong(3, entity.getRid());
      }
    };
    this.__preparedStmtOfRemoveAllRegions = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes every region of one language, whatever its id.
        final String _query = "DELETE FROM region WHERE language = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRegionWeight = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // weight is bound twice, as the new value and as the comparison, so rows already at that
        // weight are not rewritten. Example: region 5 with weight 3 is unchanged by (weight 3, id
        // 5) and updated by (weight 4, id 5).
        final String _query = "UPDATE region SET weight = ? WHERE id = ? AND weight != ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRegionNameAndGroup = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches a region by id and language, and rewrites it only when its name or batch differs
        // from the new pair; equal values change zero rows.
        final String _query = "UPDATE region SET name = ?, batch = ?  WHERE id = ? AND language = ? AND (name != ? OR batch != ?)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMapWeight = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Map counterpart of the region weight update: no write when the stored weight already
        // equals the new one.
        final String _query = "UPDATE map SET weight = ? WHERE id = ? AND weight != ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllMaps = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears all maps of one region in one language; region is placeholder 1 and language is
        // 2.
        final String _query = "DELETE FROM map WHERE region = ? AND language = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMapUpdated = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matched on mid, not id, so it targets the one row holding that mid value.
        final String _query = "UPDATE map SET updated = ? WHERE mid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveNotActualMaps = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Drops maps whose region id is no longer in the region table, so it only has an effect
        // after regions have been removed.
        final String _query = "DELETE FROM map WHERE region NOT IN (SELECT id FROM region)";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveNotUpdatedMaps = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes the map with this id, region and language only if its stored updated value
        // differs from the given one. Example: stored 100 with lastUpdated 100 keeps the row;
        // lastUpdated 120 deletes it.
        final String _query = "DELETE FROM map WHERE id = ? AND region = ? AND language = ? AND updated != ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveNotActualGroups = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Drops groups whose mid no longer appears in map; run it after maps are pruned and before
        // features. If the subquery yields a NULL, NOT IN is never true and nothing is deleted.
        final String _query = "DELETE FROM map_group WHERE mid NOT IN (SELECT mid FROM map)";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveNotActualFeatures = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Features are matched on gid against map_group.gid. Run this after groups are pruned,
        // or features of groups removed later are kept.
        final String _query = "DELETE FROM map_feature WHERE gid NOT IN (SELECT gid FROM map_group)";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveNotActualTags = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Drops tags whose map mid is gone; like groups, it depends on maps having been pruned
        // first.
        final String _query = "DELETE FROM map_tag WHERE mid NOT IN (SELECT mid FROM map)";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveNotActualRefs = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Drops references whose tag tid is gone, so it must follow removeNotActualTags to catch
        // tags removed in that step.
        final String _query = "DELETE FROM map_tag_ref WHERE tid NOT IN (SELECT tid FROM map_tag)";
        return _query;
      }
    };
  }

  // No type converters are needed, because every column is bound and read as a long, double or
  // string.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object addNewAndremoveAllNotActualRegions(final List<RegionItem> regions,
      final String lang, final Continuation<? super Unit> $completion) {
    // The lambda calls MapDao_Impl.super, so the inherited MapDao body runs instead of this
    // override, which would call itself. The lambda goes to a.CoroutineLauncher.runInTransaction
    // together with __db and the completion.
    return a.CoroutineLauncher.runInTransaction(__db, it -> MapDao_Impl.super.addNewAndremoveAllNotActualRegions(regions, lang, (Continuation<? super Unit>)it), $completion);
  }

  @Override
  public Object getAllMaps(final int regionId, final String language,
      final Continuation<? super List<MapItemDB>> $completion) {
    // Maps of one region in one language, lightest weight first; SQL leaves the order of rows with
    // equal weight unspecified.
    final String _sql = "SELECT * FROM map WHERE language = ? AND region = ? ORDER BY weight ASC";
    // Pooled query sized for two arguments; it is released in the finally block below once the
    // cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, language);
    _argIndex = 2;
    // Language is bound directly at index 1. regionId, the statement and index 2 go to a_2.d, and
    // its return value is the cancellation signal handed to execute.
    final CancellationSignal cancellationSignal = a_2.d(_statement, _argIndex, regionId);
    // The false argument runs the read outside a transaction; the signal lets cancellation of the
    // calling coroutine abort the query.
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<MapItemDB>>() {
      @Override
      @NonNull
      public List<MapItemDB> call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          // Columns are found by name once, before the loop, because SELECT * returns them in the
          // table's own order rather than a fixed one.
          final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = ResultKt.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfUpdated = ResultKt.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfRegion = ResultKt.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfWeight = ResultKt.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfMid = ResultKt.getColumnIndexOrThrow(_cursor, "mid");
          // The list is sized to the row count up front; with no rows it stays empty and is
          // returned as is, never null.
          final List<MapItemDB> _result = new ArrayList<MapItemDB>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MapItemDB _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            final int _tmpRegion;
            _tmpRegion = _cursor.getInt(_cursorIndexOfRegion);
            final int _tmpWeight;
            _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
            final long _tmpMid;
            _tmpMid = _cursor.getLong(_cursorIndexOfMid);
            // Arguments must follow MapItemDB's constructor order, which matches the column order
            // bound by the map insertion adapter.
            _item = new MapItemDB(_tmpId,_tmpName,_tmpLanguage,_tmpUpdated,_tmpRegion,_tmpWeight,_tmpMid);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query both sit in finally, so they also
          // happen when reading a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllMapsIds(final int regionId, final String language,
      final Continuation<? super List<Integer>> $completion) {
    // Only ids, ascending, so each row's single column is read at index 0.
    final String _sql = "SELECT id FROM map WHERE language = ? AND region = ? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, language);
    _argIndex = 2;
    final CancellationSignal cancellationSignal = a_2.d(_statement, _argIndex, regionId);
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<Integer>>() {
      @Override
      @NonNull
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
    }, $completion);
  }

  @Override
  public Object getAllRegions(final String language,
      final Continuation<? super List<RegionItemDB>> $completion) {
    // Regions of one language, lightest weight first, read the same way as maps.
    final String _sql = "SELECT * FROM region WHERE language = ? ORDER BY weight ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, language);
    // A fresh signal is used here because the one argument is bound directly with bindString.
    final CancellationSignal cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<RegionItemDB>>() {
      @Override
      @NonNull
      public List<RegionItemDB> call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          final int _cursorIndexOfId = ResultKt.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = ResultKt.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfBatch = ResultKt.getColumnIndexOrThrow(_cursor, "batch");
          final int _cursorIndexOfLanguage = ResultKt.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfWeight = ResultKt.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfRid = ResultKt.getColumnIndexOrThrow(_cursor, "rid");
          final List<RegionItemDB> _result = new ArrayList<RegionItemDB>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RegionItemDB _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpBatch;
            _tmpBatch = _cursor.getInt(_cursorIndexOfBatch);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            final int _tmpWeight;
            _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
            final long _tmpRid;
            _tmpRid = _cursor.getLong(_cursorIndexOfRid);
            _item = new RegionItemDB(_tmpId,_tmpName,_tmpBatch,_tmpLanguage,_tmpWeight,_tmpRid);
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
  public Object getAllTags(final SupportSQLiteQuery query,
      final Continuation<? super List<MapTagItemDB>> $completion) {
    final CancellationSignal cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<MapTagItemDB>>() {
      @Override
      @NonNull
      public List<MapTagItemDB> call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, query, false);
        try {
          final List<MapTagItemDB> _result = new ArrayList<MapTagItemDB>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MapTagItemDB _item;
            // The shared converter tolerates columns missing from the caller's SELECT, so any
            // column subset of map_tag can be read.
            _item = __entityCursorConverter_ruCyvezoTransportCacheMapMapTagItemDB(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, $completion);
  }

  @Override
  public Object getFeatures(final int mapId, final String language,
      final Continuation<? super List<MapFeatureItemDB>> $completion) {
    // Walks feature to group via gid and group to map via mid, filtering on map.id (not mid) and
    // language; results come out in fid order.
    final String _sql = "SELECT f.id,f.name,f.filter,f.display,f.groupId, f.gid, f.fid FROM map_feature f INNER JOIN map_group g ON g.gid = f.gid INNER JOIN map m ON m.mid = g.mid WHERE m.id = ? AND m.language = ? ORDER BY f.fid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mapId);
    _argIndex = 2;
    _statement.bindString(_argIndex, language);
    final CancellationSignal cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<MapFeatureItemDB>>() {
      @Override
      @NonNull
      public List<MapFeatureItemDB> call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          final List<MapFeatureItemDB> _result = new ArrayList<MapFeatureItemDB>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MapFeatureItemDB _item;
            final int _tmpId;
            // Columns are read by position, so 0 to 6 must follow the SELECT list exactly;
            // changing the list means changing these indexes too.
            _tmpId = _cursor.getInt(0);
            final String _tmpName;
            _tmpName = _cursor.getString(1);
            final boolean _tmpFilter;
            final int _tmp;
            _tmp = _cursor.getInt(2);
            // Nonzero means true, mirroring the 1 or 0 written by the feature insertion adapter.
            _tmpFilter = _tmp != 0;
            final boolean _tmpDisplay;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(3);
            _tmpDisplay = _tmp_1 != 0;
            final int _tmpGroupId;
            _tmpGroupId = _cursor.getInt(4);
            final long _tmpGid;
            _tmpGid = _cursor.getLong(5);
            final long _tmpFid;
            _tmpFid = _cursor.getLong(6);
            _item = new MapFeatureItemDB(_tmpId,_tmpName,_tmpFilter,_tmpDisplay,_tmpGroupId,_tmpGid,_tmpFid);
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
  public Object getFeaturesFid(final long mid, final int id,
      final Continuation<? super List<Long>> $completion) {
    // Filters on the map's mid and the feature's id. The same feature id can sit in several groups
    // of that map, so all matching fids are returned.
    final String _sql = "SELECT fid FROM map_feature f INNER JOIN map_group g ON g.gid = f.gid INNER JOIN map m ON m.mid = g.mid WHERE m.mid = ? AND f.id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mid);
    _argIndex = 2;
    final CancellationSignal cancellationSignal = a_2.d(_statement, _argIndex, id);
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            final long _tmp;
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
    }, $completion);
  }

  @Override
  public Object getGroupGid(final long mid, final int id,
      final Continuation<? super List<Long>> $completion) {
    // Groups are identified by their id within a map mid; every matching gid is returned, in no
    // stated order.
    final String _sql = "SELECT gid FROM map_group WHERE mid = ? AND id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mid);
    _argIndex = 2;
    final CancellationSignal cancellationSignal = a_2.d(_statement, _argIndex, id);
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _item;
            final long _tmp;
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
    }, $completion);
  }

  @Override
  public Object getGroupId(final long gid, final Continuation<? super Integer> $completion) {
    // Looks up a group's id from its gid.
    final String _sql = "SELECT id FROM map_group WHERE gid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final CancellationSignal cancellationSignal = a_2.d(_statement, _argIndex, gid);
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          final Integer _result;
          // Only the first row is used; with no match the result is 0, so a caller cannot tell a
          // missing group from a group whose id is 0.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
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
  public Object getGroups(final int mapId, final String language,
      final Continuation<? super List<MapGroupItemDB>> $completion) {
    // Groups of the map with this id and language, ordered by gid, read by position 0 to 3 as in
    // getFeatures.
    final String _sql = "SELECT g.id, g.name, g.mid, g.gid FROM map_group g INNER JOIN map m ON m.mid = g.mid WHERE m.id = ? AND m.language = ? ORDER BY g.gid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mapId);
    _argIndex = 2;
    _statement.bindString(_argIndex, language);
    final CancellationSignal cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<MapGroupItemDB>>() {
      @Override
      @NonNull
      public List<MapGroupItemDB> call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          final List<MapGroupItemDB> _result = new ArrayList<MapGroupItemDB>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MapGroupItemDB _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(0);
            final String _tmpName;
            _tmpName = _cursor.getString(1);
            final long _tmpMid;
            _tmpMid = _cursor.getLong(2);
            final long _tmpGid;
            _tmpGid = _cursor.getLong(3);
            _item = new MapGroupItemDB(_tmpId,_tmpName,_tmpMid,_tmpGid);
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
  public Object getTagFeatures(final long tagId, final Continuation<? super List<Integer>> $completion) {
    // Same delegation as addNewAndremoveAllNotActualRegions: the inherited getTagFeatures body
    // runs through the super call inside the lambda.
    return a.CoroutineLauncher.runInTransaction(__db, it -> MapDao_Impl.super.getTagFeatures(tagId, (Continuation<? super List<Integer>>)it), $completion);
  }

  @Override
  public Object getTagFeaturesInternal(final SupportSQLiteQuery query,
      final Continuation<? super List<Integer>> $completion) {
    final CancellationSignal cancellationSignal = new CancellationSignal();
    // Reads a caller-supplied query and keeps column 0 of each row as an int; any extra columns
    // are ignored.
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<Integer>>() {
      @Override
      @NonNull
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, query, false);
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
        }
      }
    }, $completion);
  }

  @Override
  public Object getTags(final SupportSQLiteQuery query,
      final Continuation<? super List<MapTagItemDB>> $completion) {
    final CancellationSignal cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, cancellationSignal, new Callable<List<MapTagItemDB>>() {
      @Override
      @NonNull
      public List<MapTagItemDB> call() throws Exception {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, query, false);
        try {
          final List<MapTagItemDB> _result = new ArrayList<MapTagItemDB>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MapTagItemDB _item;
            _item = __entityCursorConverter_ruCyvezoTransportCacheMapMapTagItemDB(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertFeature(final MapFeatureItemDB items,
      final Continuation<? super Long> $completion) {
    // The true argument marks this as a write. setTransactionSuccessful is reached only if the
    // insert returns, so when the insert throws, endTransaction rolls it back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id of the inserted row.
          final Long _result = __insertionAdapterOfMapFeatureItemDB.insertAndReturnId(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertFeatures(final List<MapFeatureItemDB> items,
      final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // The list of row ids follows the input order, one per item.
          final List<Long> _result = __insertionAdapterOfMapFeatureItemDB.insertAndReturnIdsList(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertGroup(final MapGroupItemDB items,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfMapGroupItemDB.insertAndReturnId(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertGroups(final List<MapGroupItemDB> items,
      final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfMapGroupItemDB.insertAndReturnIdsList(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertMap(final MapItemDB items, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfMapItemDB.insertAndReturnId(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertMaps(final List<MapItemDB> items,
      final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfMapItemDB.insertAndReturnIdsList(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertRegion(final RegionItemDB items, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Unlike maps, groups, features and tags, region inserts return no row id.
          __insertionAdapterOfRegionItemDB.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertRegions(final List<RegionItemDB> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All regions go in under one transaction, so one failing row rolls back every earlier
          // row of the same call.
          __insertionAdapterOfRegionItemDB.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertTag(final MapTagItemDB items, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfMapTagItemDB.insertAndReturnId(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertTagRef(final MapTagRefItemDB items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfMapTagRefItemDB.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertTagRefs(final List<MapTagRefItemDB> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfMapTagRefItemDB.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertTags(final List<MapTagItemDB> items,
      final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfMapTagItemDB.insertAndReturnIdsList(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object removeAbsentMaps(final List<Integer> actualIds, final int regionId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The SQL is built per call because the placeholder count equals the list size. Example:
        // ids [10, 12] give "... id NOT IN (?,?)". SQLite accepts an empty list, and NOT IN () is
        // true for every row, so an empty list deletes all maps of the region.
        final StringBuilder _stringBuilder = new StringBuilder("DELETE FROM map WHERE region = ? AND id NOT IN (");
        final int _inputSize = actualIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, regionId);
        _argIndex = 2;
        // regionId takes index 1 and ids follow from 2. Each Integer is unboxed, so a null element
        // throws a NullPointerException before anything is deleted.
        for (int _item : actualIds) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        // Binding happens before the transaction opens; only the execution runs inside it.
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
  public Object removeAbsentRegions(final List<Integer> actualIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Applies across all languages, with no language filter. Example: ids [1, 3] build "NOT IN
        // (?,?)" bound to 1 and 3, deleting every other region.
        final StringBuilder _stringBuilder = new StringBuilder("DELETE FROM region WHERE id NOT IN (");
        final int _inputSize = actualIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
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
  public Object removeAllMaps(final String language, final int regionId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The parameters arrive as (language, regionId), but binding follows the SQL: region
        // first, then language.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllMaps.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, regionId);
        _argIndex = 2;
        _stmt.bindString(_argIndex, language);
        try {
          // The inner finally ends the transaction and the outer one releases the cached
          // statement, so both happen even when the delete throws.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRemoveAllMaps.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeAllNotActualMaps(final List<MapListItem> maps, final int regionId,
      final String language, final Continuation<? super Unit> $completion) {
    // Instead of a lambda, this passes a MapDaoInvoker built from this and the arguments; it
    // reaches the inherited body through callRemoveAllNotActualMaps.
    return a.CoroutineLauncher.runInTransaction(__db, new MapDaoInvoker(this, maps, regionId, language), $completion);
  }

  @Override
  public Object removeAllRegions(final String language, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Binds the single language argument before opening the transaction, following the same
        // acquire, execute, release shape as removeAllMaps.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllRegions.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, language);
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
          __preparedStmtOfRemoveAllRegions.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeNotActualFeatures(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes no arguments, so the cached statement runs as is; see the pruning order in the
        // statement definitions.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNotActualFeatures.acquire();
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
          __preparedStmtOfRemoveNotActualFeatures.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeNotActualGroups(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Group pruning: meaningful only after maps have been pruned, and needed before features
        // are pruned.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNotActualGroups.acquire();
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
          __preparedStmtOfRemoveNotActualGroups.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeNotActualMaps(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Map pruning against the region table; run it after regions change and before groups and
        // tags are pruned.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNotActualMaps.acquire();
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
          __preparedStmtOfRemoveNotActualMaps.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeNotActualRefs(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Reference pruning; run it last, after tags.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNotActualRefs.acquire();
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
          __preparedStmtOfRemoveNotActualRefs.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeNotActualTags(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Tag pruning against map mids; run it after maps and before refs.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNotActualTags.acquire();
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
          __preparedStmtOfRemoveNotActualTags.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeNotUpdatedMaps(final int id, final int regionId, final String language,
      final long lastUpdated, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Four arguments in SQL order: id, region, language and the updated value to compare
        // against.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNotUpdatedMaps.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, regionId);
        _argIndex = 3;
        _stmt.bindString(_argIndex, language);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, lastUpdated);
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
          __preparedStmtOfRemoveNotUpdatedMaps.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateMapUpdated(final long mid, final long updated,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Bound in SQL order: the new updated value first, then mid, the reverse of the parameter
        // order.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMapUpdated.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, mid);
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
          __preparedStmtOfUpdateMapUpdated.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateMapWeight(final int mapId, final int weight,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMapWeight.acquire();
        int _argIndex = 1;
        // weight fills both the SET value at 1 and the inequality check at 3, with the map id at
        // 2.
        _stmt.bindLong(_argIndex, weight);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, mapId);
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
          __preparedStmtOfUpdateMapWeight.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateRegionNameAndGroup(final int regionId, final String name, final int group,
      final String lang, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRegionNameAndGroup.acquire();
        int _argIndex = 1;
        // name and group are bound twice: at 1 and 2 as new values, and at 5 and 6 for the change
        // check. group is stored in the batch column.
        _stmt.bindString(_argIndex, name);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, group);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, regionId);
        _argIndex = 4;
        _stmt.bindString(_argIndex, lang);
        _argIndex = 5;
        _stmt.bindString(_argIndex, name);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, group);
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
          __preparedStmtOfUpdateRegionNameAndGroup.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateRegionWeight(final int regionId, final int weight,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRegionWeight.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, weight);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, regionId);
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
          __preparedStmtOfUpdateRegionWeight.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllTags(final int id, final String language,
      final Continuation<? super List<MapTagItemDB>> $completion) {
    // Same super-call delegation for the id-and-language getAllTags, which is separate from the
    // overload that takes a caller-built query.
    return a.CoroutineLauncher.runInTransaction(__db, it -> MapDao_Impl.super.getAllTags(id, language, (Continuation<? super List<MapTagItemDB>>)it), $completion);
  }

  @Override
  public Object getTags(final int id, final String language, final List<MapFeature> features,
      final Continuation<? super List<MapTagItemDB>> $completion) {
    // Passes a MapDaoInvoker carrying id, language and features; it reaches the inherited body
    // through callGetTags.
    return a.CoroutineLauncher.runInTransaction(__db, new MapDaoInvoker(this, id, language, features), $completion);
  }

  // Each column is looked up by name and an index of -1 counts as absent, which yields null for
  // strings, 0.0 for coordinates, false for status and 0 for mid and tid. Example: a query
  // selecting only name and tid gives a null address and lat 0.0.
  private MapTagItemDB __entityCursorConverter_ruCyvezoTransportCacheMapMapTagItemDB(
      @NonNull final Cursor cursor) {
    final int _cursorIndexOfName = ResultKt.getColumnIndex(cursor, "name");
    final int _cursorIndexOfAddress = ResultKt.getColumnIndex(cursor, "address");
    final int _cursorIndexOfDescription = ResultKt.getColumnIndex(cursor, "description");
    final int _cursorIndexOfLat = ResultKt.getColumnIndex(cursor, "lat");
    final int _cursorIndexOfLng = ResultKt.getColumnIndex(cursor, "lng");
    final int _cursorIndexOfStatus = ResultKt.getColumnIndex(cursor, "status");
    final int _cursorIndexOfMid = ResultKt.getColumnIndex(cursor, "mid");
    final int _cursorIndexOfTid = ResultKt.getColumnIndex(cursor, "tid");
    final String _tmpName;
    if (_cursorIndexOfName == -1) {
      _tmpName = null;
    } else {
      _tmpName = cursor.getString(_cursorIndexOfName);
    }
    final String _tmpAddress;
    if (_cursorIndexOfAddress == -1) {
      _tmpAddress = null;
    } else {
      _tmpAddress = cursor.getString(_cursorIndexOfAddress);
    }
    final String _tmpDescription;
    if (_cursorIndexOfDescription == -1) {
      _tmpDescription = null;
    } else {
      _tmpDescription = cursor.getString(_cursorIndexOfDescription);
    }
    final double _tmpLat;
    if (_cursorIndexOfLat == -1) {
      _tmpLat = 0.0;
    } else {
      _tmpLat = cursor.getDouble(_cursorIndexOfLat);
    }
    final double _tmpLng;
    if (_cursorIndexOfLng == -1) {
      _tmpLng = 0.0;
    } else {
      _tmpLng = cursor.getDouble(_cursorIndexOfLng);
    }
    final boolean _tmpStatus;
    // Status is true for any nonzero stored value, matching the 1 or 0 written by the tag adapter.
    if (_cursorIndexOfStatus != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfStatus);
      _tmpStatus = _tmp != 0;
    } else {
      _tmpStatus = false;
    }
    final long _tmpMid;
    if (_cursorIndexOfMid == -1) {
      _tmpMid = 0L;
    } else {
      _tmpMid = cursor.getLong(_cursorIndexOfMid);
    }
    final long _tmpTid;
    if (_cursorIndexOfTid == -1) {
      _tmpTid = 0L;
    } else {
      _tmpTid = cursor.getLong(_cursorIndexOfTid);
    }
    final MapTagItemDB _entity = new MapTagItemDB(_tmpName,_tmpAddress,_tmpDescription,_tmpLat,_tmpLng,_tmpStatus,_tmpMid,_tmpTid);
    return _entity;
  }

  // Bridges MapDaoInvoker uses to run the inherited MapDao bodies inside a transaction.
  static Object callGetTags(MapDao_Impl dao, int id, String language, List features,
      Continuation continuation) {
    return dao.superGetTags(id, language, features, continuation);
  }

  static Object callRemoveAllNotActualMaps(MapDao_Impl dao, int regionId, String language, List maps,
      Continuation continuation) {
    // Takes (regionId, language, maps) but forwards (maps, regionId, language), so any caller must
    // pass arguments in this method's order.
    return dao.superRemoveAllNotActualMaps(maps, regionId, language, continuation);
  }

  // Private helpers are needed because a super call can only be written inside this class; the
  // static bridges above reach them from outside.
  private Object superGetTags(int id, String language, List features, Continuation continuation) {
    return super.getTags(id, language, features, continuation);
  }

  private Object superRemoveAllNotActualMaps(List maps, int regionId, String language,
      Continuation continuation) {
    return super.removeAllNotActualMaps(maps, regionId, language, continuation);
  }
}
