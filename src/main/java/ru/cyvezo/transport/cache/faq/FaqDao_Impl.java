/*
 * Keeps a local cache of FAQ entries in the faq table and reads it back, always filtered by region
 * and language and by a map number, where rows with map 0 match every requested map. Each public
 * method is a suspend function that passes a Callable to CoroutinesRoom.execute, which runs the
 * database work away from the caller and resumes the continuation with the result. Write methods
 * reuse statement wrappers built once in the constructor: they bind arguments on each call, run
 * inside a begin, success and end transaction, and return the wrapper afterwards. Read methods
 * bind a fresh RoomSQLiteQuery, turn each cursor row into a FaqItemDB or an id, and release the
 * query in a finally block.
 */
package ru.cyvezo.transport.cache.faq;

import app.dispatch.DataUtilsKt;

import androidx.room.CoroutinesRoom;
import androidx.room.util.StringUtil;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import a.CoroutineLauncher;

import kotlin.Unit;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.spongycastle.crypto.digests.a_2;

import ru.cyvezo.transport.api.models.faq.FaqListItem;

/**
 * Holds one database handle and four reusable statement wrappers, and every method runs against
 * that same __db.
 */
public final class FaqDao_Impl extends FaqDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FaqItemDB> __insertionAdapterOfFaqItemDB;

  /**
   * Each acquire of these shared statements in the methods below is paired with a release in a
   * finally block, so the next call can reuse the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveNotActualFaq;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAllFaqs;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFaqWeight;

  public FaqDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaqItemDB = new EntityInsertionAdapter<FaqItemDB>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes with an existing one on a primary key or unique
        // constraint replace that row instead of failing. nullif(?, 0) writes a fid of 0 as NULL,
        // while a fid of 5 is written as 5.
        return "INSERT OR REPLACE INTO `faq` (`id`,`title`,`answer`,`language`,`updated`,`map`,`region`,`weight`,`fid`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FaqItemDB entity) {
        // Bind positions 1 to 9 must follow the column order of the INSERT above; swapping two
        // integer lines would put values in the wrong columns without any error.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getAnswer());
        statement.bindString(4, entity.getLanguage());
        statement.bindLong(5, entity.getUpdated());
        statement.bindLong(6, entity.getMap());
        statement.bindLong(7, entity.getRegion());
        statement.bindLong(8, entity.getWeight());
        statement.bindLong(9, entity.getFid());
      }
    };
    this.__preparedStmtOfRemoveNotActualFaq = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes the row for one id in this scope unless its updated stamp equals the one given.
        // With updated = 100, a row stamped 90 is removed and a row stamped 100 is kept.
        final String _query = "DELETE FROM faq WHERE id = ? AND region = ? AND language = ? AND map IN (0,?)  AND updated != ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllFaqs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM faq WHERE region = ? AND language = ? AND map IN (0,?)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFaqWeight = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The weight != ? guard leaves the row untouched when the stored weight already matches,
        // which is why weight needs two placeholders.
        final String _query = "UPDATE faq SET weight = ? WHERE id = ? AND weight != ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because each column is an int, a long or a String, and none of these
   * needs a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertFaq(final FaqItemDB item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // insert back before the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfFaqItemDB.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertFaqs(final List<FaqItemDB> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // The whole list goes into one transaction, so a failure on any element also undoes the
          // elements already written; an empty list commits without any change.
          __insertionAdapterOfFaqItemDB.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getFaq(final int id, final String language, final int map, final int region,
      final Continuation<? super List<FaqItemDB>> $completion) {
    // With map = 3, rows stamped 0 and rows stamped 3 both match, and with map = 0 only map 0 rows
    // match. Rows come back lowest weight first.
    final String _sql = "SELECT * FROM faq WHERE id = ? AND region = ? AND language = ? AND map IN (0,?) ORDER BY weight ASC";
    // The 4 reserves one slot per placeholder. Binding follows the placeholder order, with region
    // before language, not the order of the method's parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, region);
    _argIndex = 3;
    _statement.bindString(_argIndex, language);
    // binds the map argument at index 4 and creates the cancellation signal
    final CancellationSignal _cancellationSignal = a_2.d(_statement, 4, map);
    // false marks a read, and the cancellation signal lets cancelling the calling coroutine stop
    // the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FaqItemDB>>() {
      @Override
      public List<FaqItemDB> call() {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          // Column indexes are looked up by name once before the loop; getColumnIndexOrThrow fails
          // at once if any of these columns is absent from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
          final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          // getCount sizes the list to the row count, so the list never has to grow; when no row
          // matches, the result is an empty list rather than null.
          final List<FaqItemDB> _result = new ArrayList<FaqItemDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FaqItemDB _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpAnswer;
            _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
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
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            // Arguments follow the FaqItemDB constructor order, which is also the column order of
            // the INSERT in the constructor.
            _item = new FaqItemDB(_tmpId,_tmpTitle,_tmpAnswer,_tmpLanguage,_tmpUpdated,_tmpMap,_tmpRegion,_tmpWeight,_tmpFid);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both steps run even when reading a row throws, and the query is released only after
          // its cursor is closed.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllFaqs(final String language, final int map, final int region,
      final Continuation<? super List<FaqItemDB>> $completion) {
    // Same filter as getFaq without the id test, so it returns the whole region, language and map
    // scope in weight order.
    final String _sql = "SELECT * FROM faq WHERE region = ? AND language = ? AND map IN (0,?) ORDER BY weight ASC";
    // The three slots hold region, language and map, in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, region);
    _argIndex = 2;
    _statement.bindString(_argIndex, language);
    // binds the map argument at index 3 and creates the cancellation signal
    final CancellationSignal _cancellationSignal = a_2.d(_statement, 3, map);
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FaqItemDB>>() {
      @Override
      public List<FaqItemDB> call() {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
          final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final List<FaqItemDB> _result = new ArrayList<FaqItemDB>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FaqItemDB _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpAnswer;
            _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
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
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            _item = new FaqItemDB(_tmpId,_tmpTitle,_tmpAnswer,_tmpLanguage,_tmpUpdated,_tmpMap,_tmpRegion,_tmpWeight,_tmpFid);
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
  public Object getAllFaqIds(final String language, final int map, final int region,
      final Continuation<? super List<Integer>> $completion) {
    // Only id is selected, so the loop below reads column 0; ids come out in weight order, not in
    // id order.
    final String _sql = "SELECT id FROM faq WHERE region = ? AND language = ? AND map IN (0,?) ORDER BY weight ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, region);
    _argIndex = 2;
    _statement.bindString(_argIndex, language);
    // binds the map argument at index 3 and creates the cancellation signal
    final CancellationSignal _cancellationSignal = a_2.d(_statement, 3, map);
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() {
        final Cursor _cursor = DataUtilsKt.queryAndCopy(__db, _statement, false);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _item;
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

  @Override
  public Object removeNotActualFaq(final int id, final int region, final int map,
      final String language, final long updated, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The outer finally returns the shared statement even if the delete or the transaction
        // fails, and the inner try makes the delete commit or roll back by itself.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNotActualFaq.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, region);
        _argIndex = 3;
        _stmt.bindString(_argIndex, language);
        _argIndex = 4;
        // Position 4 feeds the map IN (0,?) test and position 5 feeds the updated != ? test.
        _stmt.bindLong(_argIndex, map);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, updated);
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
          __preparedStmtOfRemoveNotActualFaq.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object removeAbsentFaqs(final String language, final int map, final int region,
      final List<Integer> actualIds, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The number of ids is known only when the method is called, so this SQL is built and
        // compiled on every call instead of being shared. With actualIds = [7, 9], the tail
        // becomes id NOT IN (?,?).
        final StringBuilder _stringBuilder = new StringBuilder("DELETE FROM faq WHERE region = ? AND language = ? AND map IN (0,?) AND id NOT IN (");
        // An empty actualIds produces NOT IN (), which SQLite treats as true, so every row in the
        // scope is deleted.
        final int _inputSize = actualIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, region);
        _argIndex = 2;
        _stmt.bindString(_argIndex, language);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, map);
        // Ids start at position 4 because the first three slots hold region, language and map.
        _argIndex = 4;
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
  public Object removeAllFaqs(final String language, final int map, final int region,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // Removes every row for this region and language whose map is 0 or the requested map, so
        // the map 0 rows are deleted along with the map-specific ones.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllFaqs.acquire();
        int _argIndex = 1;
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
          __preparedStmtOfRemoveAllFaqs.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Only this method defers to the parent class; the FaqListItem list and the three scope values
   * are passed through unchanged.
   */
  @Override
  public Object removeAllNotActualFaqs(final List<FaqListItem> list, final int region,
      final int map, final String language, final Continuation<? super Unit> $completion) {
    // runs the inherited implementation inside a single transaction
    return CoroutineLauncher.withTransaction(__db, (__cont) -> FaqDao_Impl.super.removeAllNotActualFaqs(list, region, map, language, __cont), $completion);
  }

  @Override
  public Object updateFaqWeight(final int id, final int weight,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFaqWeight.acquire();
        int _argIndex = 1;
        // weight is bound at position 1 as the new value and at position 3 as the guard, with the
        // id at position 2. Calling with id 12 and weight 4 changes row 12 only if its weight is
        // not already 4.
        _stmt.bindLong(_argIndex, weight);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, weight);
        try {
          __db.beginTransaction();
          try {
            // The count of changed rows is discarded, so the caller cannot tell whether the guard
            // skipped the update.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateFaqWeight.release(_stmt);
        }
      }
    }, $completion);
  }

}
