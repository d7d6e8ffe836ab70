/*
 * Maps BarcodeEntity objects to rows of barcode_history and back. Writes bind all 23 columns
 * through bindEntity in the order fixed by COLUMNS and run inside a transaction, so the
 * invalidation tracker sees them when the transaction ends and the LiveData from getAll
 * re-queries. Reads acquire a pooled RoomSQLiteQuery, bind it and hand it to read or counts, which
 * close the cursor and release the query; a query object must not be used again after that. Null
 * strings are stored as SQL NULL, booleans as 1 or 0.
 */
package com.alneza.barcode.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alneza.barcode.database.entity.BarcodeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data-access object for the barcode_history table, in the form Room generates. The history
 * writers keep the scanned or encoded text in note, the source (GENERATE or SCAN) in category and
 * the batch id in imagePath. Every call blocks the calling thread until the database work is done.
 */
public final class BarcodeDao {
  /**
   * This order is the order of the placeholders in the insert and update statements and of the
   * indices in bindEntity; adding a column means changing all three together.
   */
  private static final String COLUMNS = "`rowId`,`content`,`type`,`format`,`note`,`createdAt`,`scanCount`,`favorite`,`imagePath`,`thumbnailPath`,`displayText`,`title`,`category`,`tag`,`location`,`errorLevel`,`scale`,`colorIndex`,`updatedAt`,`batchSize`,`extra`,`brand`,`sortOrder`";
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<BarcodeEntity> __insertionAdapterOfBarcodeEntity;
  private final EntityDeletionOrUpdateAdapter<BarcodeEntity> __updateAdapterOfBarcodeEntity;
  private final EntityDeletionOrUpdateAdapter<BarcodeEntity> __deletionAdapterOfBarcodeEntity;

  public BarcodeDao(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfBarcodeEntity = new EntityInsertionAdapter<BarcodeEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, BarcodeEntity entity) {
        bindEntity(statement, entity);
      }

      @Override
      public String createQuery() {
        // nullif turns a rowId of 0 into NULL so that AUTOINCREMENT assigns the next id. A
        // non-zero rowId is inserted as given and aborts on a clash.
        return "INSERT OR ABORT INTO `barcode_history` (" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__updateAdapterOfBarcodeEntity = new EntityDeletionOrUpdateAdapter<BarcodeEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, BarcodeEntity entity) {
        bindEntity(statement, entity);
        // The update statement has 23 SET placeholders followed by the WHERE placeholder, so the
        // row id goes to index 24.
        statement.bindLong(24, entity.getRowId());
      }

      @Override
      public String createQuery() {
        // The replace turns "`rowId`,`content`,..." into "`rowId` = ?,`content` = ?,...", and the
        // appended " = ?" completes the last column, sortOrder. rowId is set to its own value, and
        // an entity whose rowId matches no row changes nothing.
        return "UPDATE OR ABORT `barcode_history` SET " + COLUMNS.replace("`,", "` = ?,") + " = ? WHERE `rowId` = ?";
      }
    };
    this.__deletionAdapterOfBarcodeEntity = new EntityDeletionOrUpdateAdapter<BarcodeEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, BarcodeEntity entity) {
        statement.bindLong(1, entity.getRowId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `barcode_history` WHERE `rowId` = ?";
      }
    };
  }

  /** Binds the 23 columns in the order of COLUMNS. */
  private static void bindEntity(SupportSQLiteStatement s, BarcodeEntity e) {
    s.bindLong(1, e.getRowId());
    bindText(s, 2, e.getContent());
    bindText(s, 3, e.getType());
    bindText(s, 4, e.getFormat());
    bindText(s, 5, e.getNote());
    s.bindLong(6, e.getCreatedAt());
    s.bindLong(7, e.getScanCount());
    // favorite is stored as 1 or 0, which deleteBySource relies on when it matches favorite = 1 or
    // 0.
    s.bindLong(8, e.getFavorite() ? 1L : 0L);
    bindText(s, 9, e.getImagePath());
    bindText(s, 10, e.getThumbnailPath());
    bindText(s, 11, e.getDisplayText());
    bindText(s, 12, e.getTitle());
    bindText(s, 13, e.getCategory());
    bindText(s, 14, e.getTag());
    bindText(s, 15, e.getLocation());
    s.bindLong(16, e.getErrorLevel());
    s.bindLong(17, e.getScale());
    s.bindLong(18, e.getColorIndex());
    s.bindLong(19, e.getUpdatedAt());
    s.bindLong(20, e.getBatchSize());
    bindText(s, 21, e.getExtra());
    bindText(s, 22, e.getBrand());
    s.bindLong(23, e.getSortOrder());
  }

  /**
   * Takes SupportSQLiteProgram so the same helper binds both write statements and RoomSQLiteQuery
   * arguments.
   */
  private static void bindText(SupportSQLiteProgram s, int index, String value) {
    if (value == null) {
      s.bindNull(index);
    } else {
      s.bindString(index, value);
    }
  }

  public long insert(BarcodeEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, which is the assigned one when rowId was 0.
      long id = __insertionAdapterOfBarcodeEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return id;
    } finally {
      __db.endTransaction();
    }
  }

  public void update(BarcodeEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates the row whose rowId equals the entity's; the count of changed rows is dropped.
      __updateAdapterOfBarcodeEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public void delete(BarcodeEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBarcodeEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public BarcodeEntity findById(long rowId) {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM barcode_history WHERE rowId = ?", 1);
    query.bindLong(1, rowId);
    List<BarcodeEntity> rows = read(query);
    // rowId is the primary key, so at most one row comes back; none gives null.
    return rows.isEmpty() ? null : rows.get(0);
  }

  /** The newest record of the source whose text is content, or null. */
  public BarcodeEntity findByContent(String content, String source) {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM barcode_history WHERE note = ? AND category = ? ORDER BY createdAt DESC LIMIT 1", 2);
    // A null content or source binds SQL NULL, and note = NULL is never true, so such a call
    // always returns null.
    bindText(query, 1, content);
    bindText(query, 2, source);
    List<BarcodeEntity> rows = read(query);
    return rows.isEmpty() ? null : rows.get(0);
  }

  /** One page of a batch in batch order; a limit of -1 returns the whole batch. */
  public List<BarcodeEntity> getBatch(String batchId, int limit, int offset) {
    // Rows are ordered by colorIndex and then by rowId, so a batch pages in a stable order; for
    // example limit 20, offset 40 gives the third page of 20.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM barcode_history WHERE imagePath = ? ORDER BY colorIndex ASC, rowId ASC LIMIT ? OFFSET ?", 3);
    bindText(query, 1, batchId);
    query.bindLong(2, limit);
    query.bindLong(3, offset);
    return read(query);
  }

  public int countInBatch(String batchId) {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM barcode_history WHERE imagePath = ?", 1);
    bindText(query, 1, batchId);
    // COUNT(*) always yields one row, so index 0 exists even for an unknown batch id, where it is
    // 0.
    return counts(query)[0];
  }

  /** Record counts: all, of source generate, of source scan, created at or after since. */
  public int[] countStatistics(String generate, String scan, long since) {
    // Each SUM adds the 0 or 1 of a comparison per row, giving all counts in one pass; on an empty
    // table SQLite returns NULL for the SUMs. For example, five rows, three of source generate and
    // two of scan, give {5, 3, 2, n}, where n counts rows created at or after since.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*), SUM(category = ?), SUM(category = ?), SUM(createdAt >= ?) FROM barcode_history", 3);
    bindText(query, 1, generate);
    bindText(query, 2, scan);
    query.bindLong(3, since);
    return counts(query);
  }

  public void deleteBatch(String batchId) {
    // Removes every record of the batch in one statement, inside a transaction.
    execute("DELETE FROM barcode_history WHERE imagePath = ?", batchId);
  }

  /** Deletes the source's favourites (favorite true) or the rest of its records (false). */
  public void deleteBySource(String source, boolean favorite) {
    execute("DELETE FROM barcode_history WHERE category = ? AND favorite = ?", source, favorite ? 1 : 0);
  }

  /** Every record, newest first; the LiveData queries again whenever the table changes. */
  public LiveData<List<BarcodeEntity>> getAll() {
    // Each refresh acquires a new query because read releases the one it is given.
    return __db.getInvalidationTracker().createLiveData(new String[] {"barcode_history"}, false,
        () -> read(RoomSQLiteQuery.acquire("SELECT * FROM barcode_history ORDER BY createdAt DESC", 0)));
  }

  /**
   * Runs a write with bound arguments in a transaction, so the tracker is told about the change
   * when it ends.
   */
  private void execute(String sql, Object... args) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __db.getOpenHelper().getWritableDatabase().execSQL(sql, args);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private int[] counts(RoomSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      // The array has one slot per result column; if no row comes back every slot stays 0.
      int[] result = new int[cursor.getColumnCount()];
      if (cursor.moveToFirst()) {
        for (int i = 0; i < result.length; i++) result[i] = cursor.getInt(i);
      }
      return result;
    } finally {
      // The cursor is closed and the query released even when reading throws, so the pooled query
      // is returned exactly once.
      cursor.close();
      query.release();
    }
  }

  private List<BarcodeEntity> read(RoomSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      // Column indices are looked up once by name, so SELECT * works whatever order the table
      // stores the columns in; a missing column throws.
      int rowId = CursorUtil.getColumnIndexOrThrow(cursor, "rowId");
      int content = CursorUtil.getColumnIndexOrThrow(cursor, "content");
      int type = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      int format = CursorUtil.getColumnIndexOrThrow(cursor, "format");
      int note = CursorUtil.getColumnIndexOrThrow(cursor, "note");
      int createdAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
      int scanCount = CursorUtil.getColumnIndexOrThrow(cursor, "scanCount");
      int favorite = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
      int imagePath = CursorUtil.getColumnIndexOrThrow(cursor, "imagePath");
      int thumbnailPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnailPath");
      int displayText = CursorUtil.getColumnIndexOrThrow(cursor, "displayText");
      int title = CursorUtil.getColumnIndexOrThrow(cursor, "title");
      int category = CursorUtil.getColumnIndexOrThrow(cursor, "category");
      int tag = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
      int location = CursorUtil.getColumnIndexOrThrow(cursor, "location");
      int errorLevel = CursorUtil.getColumnIndexOrThrow(cursor, "errorLevel");
      int scale = CursorUtil.getColumnIndexOrThrow(cursor, "scale");
      int colorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "colorIndex");
      int updatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
      int batchSize = CursorUtil.getColumnIndexOrThrow(cursor, "batchSize");
      int extra = CursorUtil.getColumnIndexOrThrow(cursor, "extra");
      int brand = CursorUtil.getColumnIndexOrThrow(cursor, "brand");
      int sortOrder = CursorUtil.getColumnIndexOrThrow(cursor, "sortOrder");
      List<BarcodeEntity> list = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        BarcodeEntity e = new BarcodeEntity();
        e.setRowId(cursor.getLong(rowId));
        // Nullable TEXT columns are checked with isNull so SQL NULL stays null rather than being
        // read as a string.
        e.setContent(cursor.isNull(content) ? null : cursor.getString(content));
        e.setType(cursor.isNull(type) ? null : cursor.getString(type));
        e.setFormat(cursor.isNull(format) ? null : cursor.getString(format));
        e.setNote(cursor.isNull(note) ? null : cursor.getString(note));
        e.setCreatedAt(cursor.getLong(createdAt));
        e.setScanCount(cursor.getInt(scanCount));
        // Any non-zero value counts as a favourite.
        e.setFavorite(cursor.getInt(favorite) != 0);
        e.setImagePath(cursor.isNull(imagePath) ? null : cursor.getString(imagePath));
        e.setThumbnailPath(cursor.isNull(thumbnailPath) ? null : cursor.getString(thumbnailPath));
        e.setDisplayText(cursor.isNull(displayText) ? null : cursor.getString(displayText));
        e.setTitle(cursor.isNull(title) ? null : cursor.getString(title));
        e.setCategory(cursor.isNull(category) ? null : cursor.getString(category));
        e.setTag(cursor.isNull(tag) ? null : cursor.getString(tag));
        e.setLocation(cursor.isNull(location) ? null : cursor.getString(location));
        e.setErrorLevel(cursor.getInt(errorLevel));
        e.setScale(cursor.getInt(scale));
        e.setColorIndex(cursor.getInt(colorIndex));
        e.setUpdatedAt(cursor.getLong(updatedAt));
        e.setBatchSize(cursor.getInt(batchSize));
        e.setExtra(cursor.isNull(extra) ? null : cursor.getString(extra));
        e.setBrand(cursor.isNull(brand) ? null : cursor.getString(brand));
        e.setSortOrder(cursor.getInt(sortOrder));
        list.add(e);
      }
      return list;
    } finally {
      cursor.close();
      query.release();
    }
  }
}
