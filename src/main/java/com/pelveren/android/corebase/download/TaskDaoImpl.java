/*
 * Implements TaskDao over the task table with prepared SQL. Each write method runs one adapter
 * inside a transaction: row fields are bound to the statement slots in order, with null strings
 * bound as SQL NULL, and the transaction commits only if no exception escapes. The two queries
 * read each column by name into new TaskRow objects. Delete and update pick rows by url and
 * target, the table's composite key, so the other fields never change which row is hit.
 */
package com.pelveren.android.corebase.download;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class TaskDaoImpl implements TaskDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TaskRow> __insertionAdapterOfTaskRow;

  private final EntityDeletionOrUpdateAdapter<TaskRow> __deletionAdapterOfTaskRow;

  private final EntityDeletionOrUpdateAdapter<TaskRow> __updateAdapterOfTaskRow;

  public TaskDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Slots 1 to 6 follow the column list in order; OR IGNORE skips a row whose url and target
    // already exist instead of failing.
    this.__insertionAdapterOfTaskRow = new EntityInsertionAdapter<TaskRow>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `task`(`tag`,`url`,`target`,`suffix`,`current`,`total`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskRow value) {
        if (value.getTag() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTag());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTarget());
        }
        if (value.getSuffix() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSuffix());
        }
        // current and total are primitives, so they are always bound as numbers, never NULL.
        stmt.bindLong(5, value.getCurrent());
        stmt.bindLong(6, value.getTotal());
      }
    };
    this.__deletionAdapterOfTaskRow = new EntityDeletionOrUpdateAdapter<TaskRow>(__db) {
      @Override
      public String createQuery() {
        // Only the key columns are bound, so a TaskRow with any tag, suffix or counters removes
        // the row that has its url and target.
        return "DELETE FROM `task` WHERE `url` = ? AND `target` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskRow value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTarget());
        }
      }
    };
    this.__updateAdapterOfTaskRow = new EntityDeletionOrUpdateAdapter<TaskRow>(__db) {
      @Override
      public String createQuery() {
        // Slots 1 to 6 hold the new values and slots 7 and 8 the key of the row to change; both
        // take the same url and target, so the key itself never changes. OR IGNORE turns a
        // constraint violation into a skipped row.
        return "UPDATE OR IGNORE `task` SET `tag` = ?,`url` = ?,`target` = ?,`suffix` = ?,`current` = ?,`total` = ? WHERE `url` = ? AND `target` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskRow value) {
        if (value.getTag() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTag());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTarget());
        }
        if (value.getSuffix() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSuffix());
        }
        stmt.bindLong(5, value.getCurrent());
        stmt.bindLong(6, value.getTotal());
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTarget());
        }
      }
    };
  }

  @Override
  public int update(TaskRow... rows) {
    // endTransaction in finally commits only when setTransactionSuccessful was reached; if the
    // adapter throws, the changes roll back and the exception propagates.
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple returns the number of rows actually changed, so a row with no matching key
      // adds 0.
      _total += __updateAdapterOfTaskRow.handleMultiple(rows);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insert(TaskRow... rows) {
    __db.beginTransaction();
    try {
      // Returns one row id per input row, in input order.
      long[] _result = __insertionAdapterOfTaskRow.insertAndReturnIdsArray(rows);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(TaskRow... rows) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfTaskRow.handleMultiple(rows);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TaskRow> getAll() {
    final String _sql = "SELECT * FROM task";
    // The second argument is the number of bind arguments, none here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws.
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfSuffix = _cursor.getColumnIndexOrThrow("suffix");
      final int _cursorIndexOfCurrent = _cursor.getColumnIndexOrThrow("current");
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      // Capacity is set to the row count, so the list does not need to grow while it fills.
      final List<TaskRow> _result = new ArrayList<TaskRow>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        final long _tmpCurrent;
        _tmpCurrent = _cursor.getLong(_cursorIndexOfCurrent);
        final long _tmpTotal;
        _tmpTotal = _cursor.getLong(_cursorIndexOfTotal);
        final TaskRow _item;
        _item = new TaskRow(_tmpTag,_tmpUrl,_tmpTarget,_tmpSuffix,_tmpCurrent,_tmpTotal);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TaskRow> findByUrlAndTarget(String url, String target) {
    final String _sql = "SELECT * FROM task WHERE url = ? AND target = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null url binds NULL, and since url = NULL is never true in SQL, that lookup returns an
    // empty list.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    _argIndex = 2;
    if (target == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, target);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfSuffix = _cursor.getColumnIndexOrThrow("suffix");
      final int _cursorIndexOfCurrent = _cursor.getColumnIndexOrThrow("current");
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      final List<TaskRow> _result = new ArrayList<TaskRow>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpTarget;
        _tmpTarget = _cursor.getString(_cursorIndexOfTarget);
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        final long _tmpCurrent;
        _tmpCurrent = _cursor.getLong(_cursorIndexOfCurrent);
        final long _tmpTotal;
        _tmpTotal = _cursor.getLong(_cursorIndexOfTotal);
        final TaskRow _item;
        _item = new TaskRow(_tmpTag,_tmpUrl,_tmpTarget,_tmpSuffix,_tmpCurrent,_tmpTotal);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
