/*
 * Stores and loads barcode style templates in the SQLite table barcode_style_templates through
 * Room, mapping each of its 56 columns to a BarcodeStyleTemplate object and back. The constructor
 * builds every reusable statement once against the given database: an insert, a whole-row update
 * and a delete keyed by id, plus three fixed SQL statements that delete by id, bump a usage
 * counter, and remove rows whose isDefault is 0. Each write method first checks that it is not
 * inside a suspending transaction, then runs its single statement inside a Room transaction that
 * commits only if no exception escapes. The three query methods bind their filters, read a cursor
 * by column name, build a fresh object per row, and always close the cursor and release the pooled
 * query afterwards.
 */
package barcode.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alneza.barcode.database.entity.BarcodeStyleTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BarcodeStyleTemplateDao2 implements BarcodeStyleTemplateDao {
  /**
   * Database that every statement and query in this class runs against; all six statement objects
   * are tied to it in the constructor, so one instance of this class serves exactly one database
   * for its whole life.
   */
  private final RoomDatabase __db;
  /**
   * Shared compiled statement that deletes by a bare id; like the other SharedSQLiteStatement
   * fields it must be taken with acquire and handed back with release around each use, because one
   * compiled statement is reused by every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;
  /**
   * Shared statement with no parameters that removes rows whose isDefault column equals 0; rows
   * holding 1 are kept.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNonDefaults;
  /**
   * Shared two-parameter statement driven by incrementUsage: position 1 receives the new
   * updateTime and position 2 the id of the row to change.
   */
  private final SharedSQLiteStatement __preparedStmtOfIncrementUsage;
  /**
   * Whole-row UPDATE adapter; it binds 57 values, the 56 column values followed by the id once
   * more for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<BarcodeStyleTemplate> __updateAdapterOfBarcodeStyleTemplate;
  /**
   * INSERT adapter that binds all 56 columns of one template; insert hands back the row id SQLite
   * reports for the new row.
   */
  private final EntityInsertionAdapter<BarcodeStyleTemplate> __insertionAdapterOfBarcodeStyleTemplate;
  /**
   * DELETE adapter that binds only the id, so no other field of the passed template has any effect
   * on which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<BarcodeStyleTemplate> __deletionAdapterOfBarcodeStyleTemplate;

  /**
   * Builds all six statements up front; here they only carry SQL text and bind logic, and Room
   * compiles each one against database lazily, the first time it is acquired, so constructing this
   * class does not touch the database file.
   */
  public BarcodeStyleTemplateDao2(RoomDatabase database) {
    this.__db = database;
    // Bind calls must follow the column list in createQuery position by position; moving a column
    // in the SQL without moving its bind call writes values into the wrong column, and SQLite
    // raises no error when the stored type is merely different, because column types there are
    // only affinities.
    this.__insertionAdapterOfBarcodeStyleTemplate = new EntityInsertionAdapter<BarcodeStyleTemplate>(database) {
      // from class: barcode.dao.BarcodeStyleTemplateDao2.1
      public void bind(SupportSQLiteStatement supportSQLiteStatement, BarcodeStyleTemplate barcodeStyleTemplate) {
        // The id is always bound as a number, even 0; the nullif(?, 0) in the SQL turns 0 into
        // NULL, so a template that has never been saved gets a key picked by SQLite if id is the
        // table's integer primary key, while an id such as 7 is stored exactly as given.
        supportSQLiteStatement.bindLong(1, barcodeStyleTemplate.getId());
        // Nullable text is bound with bindNull instead of being skipped, because this compiled
        // statement is reused across calls and a position left unbound would keep whatever value
        // the previous insert put there.
        if (barcodeStyleTemplate.getName() == null) {
          supportSQLiteStatement.bindNull(2);
        } else {
          supportSQLiteStatement.bindString(2, barcodeStyleTemplate.getName());
        }
        if (barcodeStyleTemplate.getDescription() == null) {
          supportSQLiteStatement.bindNull(3);
        } else {
          supportSQLiteStatement.bindString(3, barcodeStyleTemplate.getDescription());
        }
        if (barcodeStyleTemplate.getCategory() == null) {
          supportSQLiteStatement.bindNull(4);
        } else {
          supportSQLiteStatement.bindString(4, barcodeStyleTemplate.getCategory());
        }
        if (barcodeStyleTemplate.getType() == null) {
          supportSQLiteStatement.bindNull(5);
        } else {
          supportSQLiteStatement.bindString(5, barcodeStyleTemplate.getType());
        }
        if (barcodeStyleTemplate.getPreviewPath() == null) {
          supportSQLiteStatement.bindNull(6);
        } else {
          supportSQLiteStatement.bindString(6, barcodeStyleTemplate.getPreviewPath());
        }
        // Integer fields are bound with bindLong; the readers take width, height, sizes and colour
        // values back with getInt, so only values that fit in a Java int survive a round trip
        // unchanged.
        supportSQLiteStatement.bindLong(7, barcodeStyleTemplate.getWidth());
        supportSQLiteStatement.bindLong(8, barcodeStyleTemplate.getHeight());
        supportSQLiteStatement.bindLong(9, barcodeStyleTemplate.getForegroundColor());
        supportSQLiteStatement.bindLong(10, barcodeStyleTemplate.getBackgroundColor());
        // Booleans are written as exactly 1 or 0; the readers treat any nonzero value as true, and
        // getDefaults relies on default rows holding precisely 1.
        supportSQLiteStatement.bindLong(11, barcodeStyleTemplate.isShowText() ? 1L : 0L);
        supportSQLiteStatement.bindLong(12, barcodeStyleTemplate.getTextSize());
        supportSQLiteStatement.bindLong(13, barcodeStyleTemplate.getTextColor());
        if (barcodeStyleTemplate.getTextPosition() == null) {
          supportSQLiteStatement.bindNull(14);
        } else {
          supportSQLiteStatement.bindString(14, barcodeStyleTemplate.getTextPosition());
        }
        if (barcodeStyleTemplate.getCustomText() == null) {
          supportSQLiteStatement.bindNull(15);
        } else {
          supportSQLiteStatement.bindString(15, barcodeStyleTemplate.getCustomText());
        }
        supportSQLiteStatement.bindLong(16, barcodeStyleTemplate.getMargin());
        supportSQLiteStatement.bindLong(17, barcodeStyleTemplate.isShowEmbedContent() ? 1L : 0L);
        if (barcodeStyleTemplate.getEmbedContentPosition() == null) {
          supportSQLiteStatement.bindNull(18);
        } else {
          supportSQLiteStatement.bindString(18, barcodeStyleTemplate.getEmbedContentPosition());
        }
        if (barcodeStyleTemplate.getEmbedContentText() == null) {
          supportSQLiteStatement.bindNull(19);
        } else {
          supportSQLiteStatement.bindString(19, barcodeStyleTemplate.getEmbedContentText());
        }
        supportSQLiteStatement.bindLong(20, barcodeStyleTemplate.getEmbedContentSize());
        supportSQLiteStatement.bindLong(21, barcodeStyleTemplate.getEmbedContentColor());
        if (barcodeStyleTemplate.getLogoPath() == null) {
          supportSQLiteStatement.bindNull(22);
        } else {
          supportSQLiteStatement.bindString(22, barcodeStyleTemplate.getLogoPath());
        }
        if (barcodeStyleTemplate.getBuiltinLogoName() == null) {
          supportSQLiteStatement.bindNull(23);
        } else {
          supportSQLiteStatement.bindString(23, barcodeStyleTemplate.getBuiltinLogoName());
        }
        if (barcodeStyleTemplate.getLastUsedLogoPath() == null) {
          supportSQLiteStatement.bindNull(24);
        } else {
          supportSQLiteStatement.bindString(24, barcodeStyleTemplate.getLastUsedLogoPath());
        }
        // Float fields are widened through bindDouble and narrowed again by getFloat in the
        // readers; widening a float to double is exact, so a value like 0.1f reads back as the
        // same float it was written as.
        supportSQLiteStatement.bindDouble(25, barcodeStyleTemplate.getLogoCornerRadius());
        supportSQLiteStatement.bindLong(26, barcodeStyleTemplate.isLogoHasWhiteBackground() ? 1L : 0L);
        supportSQLiteStatement.bindDouble(27, barcodeStyleTemplate.getLogoBackgroundPadding());
        supportSQLiteStatement.bindDouble(28, barcodeStyleTemplate.getLogoSize());
        supportSQLiteStatement.bindLong(29, barcodeStyleTemplate.getLogoOpacity());
        supportSQLiteStatement.bindLong(30, barcodeStyleTemplate.isLogoHasBorder() ? 1L : 0L);
        supportSQLiteStatement.bindLong(31, barcodeStyleTemplate.getLogoBorderColor());
        supportSQLiteStatement.bindDouble(32, barcodeStyleTemplate.getLogoBorderWidth());
        supportSQLiteStatement.bindLong(33, barcodeStyleTemplate.isLogoHasShadow() ? 1L : 0L);
        supportSQLiteStatement.bindLong(34, barcodeStyleTemplate.getLogoShadowColor());
        supportSQLiteStatement.bindDouble(35, barcodeStyleTemplate.getLogoShadowRadius());
        supportSQLiteStatement.bindDouble(36, barcodeStyleTemplate.getLogoShadowDx());
        supportSQLiteStatement.bindDouble(37, barcodeStyleTemplate.getLogoShadowDy());
        supportSQLiteStatement.bindLong(38, barcodeStyleTemplate.getLogoBackgroundColor());
        if (barcodeStyleTemplate.getDotShapeType() == null) {
          supportSQLiteStatement.bindNull(39);
        } else {
          supportSQLiteStatement.bindString(39, barcodeStyleTemplate.getDotShapeType());
        }
        supportSQLiteStatement.bindLong(40, barcodeStyleTemplate.isEnableMultiColor() ? 1L : 0L);
        supportSQLiteStatement.bindLong(41, barcodeStyleTemplate.getMultiColorTopLeft());
        supportSQLiteStatement.bindLong(42, barcodeStyleTemplate.getMultiColorTopRight());
        supportSQLiteStatement.bindLong(43, barcodeStyleTemplate.getMultiColorBottomLeft());
        supportSQLiteStatement.bindLong(44, barcodeStyleTemplate.getMultiColorBottomRight());
        supportSQLiteStatement.bindLong(45, barcodeStyleTemplate.isEnableGradient() ? 1L : 0L);
        supportSQLiteStatement.bindLong(46, barcodeStyleTemplate.getGradientStartColor());
        supportSQLiteStatement.bindLong(47, barcodeStyleTemplate.getGradientEndColor());
        if (barcodeStyleTemplate.getGradientDirection() == null) {
          supportSQLiteStatement.bindNull(48);
        } else {
          supportSQLiteStatement.bindString(48, barcodeStyleTemplate.getGradientDirection());
        }
        supportSQLiteStatement.bindDouble(49, barcodeStyleTemplate.getGradientCenterX());
        supportSQLiteStatement.bindDouble(50, barcodeStyleTemplate.getGradientCenterY());
        supportSQLiteStatement.bindDouble(51, barcodeStyleTemplate.getGradientRadius());
        // The two timestamps are bound as longs and read back with getLong, so they keep their
        // full range, unlike the count at position 54, which the readers narrow with getInt.
        supportSQLiteStatement.bindLong(52, barcodeStyleTemplate.getCreatedAt());
        supportSQLiteStatement.bindLong(53, barcodeStyleTemplate.getUpdatedAt());
        supportSQLiteStatement.bindLong(54, barcodeStyleTemplate.getUseCount());
        // Positions 55 and 56 fill the isDefault and isFavorite columns; getDefaults and the
        // statement that clears non-default rows both filter on the value stored at 55, so what is
        // bound here decides whether a template counts as a default.
        supportSQLiteStatement.bindLong(55, barcodeStyleTemplate.isLocked() ? 1L : 0L);
        supportSQLiteStatement.bindLong(56, barcodeStyleTemplate.isHidden() ? 1L : 0L);
      }

      @Override // androidx.room.SharedSQLiteStatement
      public String createQuery() {
        // OR ABORT makes a constraint conflict, for instance inserting an id that already exists
        // when id is unique, throw and undo this one statement; insert then never reaches
        // setTransactionSuccessful, so its surrounding transaction rolls back as well and the
        // caller sees the exception.
        return "INSERT OR ABORT INTO `barcode_style_templates` (`id`,`name`,`description`,`category`,`templateType`,`previewImagePath`,`width`,`height`,`foregroundColor`,`backgroundColor`,`showText`,`textSize`,`textColor`,`textPosition`,`customText`,`margin`,`showEmbedContent`,`embedContentPosition`,`embedContentText`,`embedContentSize`,`embedContentColor`,`logoPath`,`builtinLogoName`,`lastUsedLogoPath`,`logoCornerRadius`,`logoHasWhiteBackground`,`logoBackgroundPadding`,`logoSize`,`logoOpacity`,`logoHasBorder`,`logoBorderColor`,`logoBorderWidth`,`logoHasShadow`,`logoShadowColor`,`logoShadowRadius`,`logoShadowDx`,`logoShadowDy`,`logoBackgroundColor`,`dotShapeType`,`enableMultiColor`,`multiColorTopLeft`,`multiColorTopRight`,`multiColorBottomLeft`,`multiColorBottomRight`,`enableGradient`,`gradientStartColor`,`gradientEndColor`,`gradientDirection`,`gradientCenterX`,`gradientCenterY`,`gradientRadius`,`createTime`,`updateTime`,`usageCount`,`isDefault`,`isFavorite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfBarcodeStyleTemplate = new EntityDeletionOrUpdateAdapter<BarcodeStyleTemplate>(database) {
      // from class: barcode.dao.BarcodeStyleTemplateDao2.2
      public void bind(SupportSQLiteStatement supportSQLiteStatement, BarcodeStyleTemplate barcodeStyleTemplate) {
        // Only the key is bound, so deleting a template removes the stored row whose id matches
        // even when every other field of the object differs from that row, and it does nothing
        // when no row carries that id.
        supportSQLiteStatement.bindLong(1, barcodeStyleTemplate.getId());
      }

      @Override // androidx.room.SharedSQLiteStatement
      public String createQuery() {
        return "DELETE FROM `barcode_style_templates` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfBarcodeStyleTemplate = new EntityDeletionOrUpdateAdapter<BarcodeStyleTemplate>(database) {
      // from class: barcode.dao.BarcodeStyleTemplateDao2.3
      public void bind(SupportSQLiteStatement supportSQLiteStatement, BarcodeStyleTemplate barcodeStyleTemplate) {
        // Position 1 rewrites the id column with the object's own id, and position 57 below binds
        // that same id again for the WHERE clause, so the updated row keeps the key it already
        // had.
        supportSQLiteStatement.bindLong(1, barcodeStyleTemplate.getId());
        if (barcodeStyleTemplate.getName() == null) {
          supportSQLiteStatement.bindNull(2);
        } else {
          supportSQLiteStatement.bindString(2, barcodeStyleTemplate.getName());
        }
        if (barcodeStyleTemplate.getDescription() == null) {
          supportSQLiteStatement.bindNull(3);
        } else {
          supportSQLiteStatement.bindString(3, barcodeStyleTemplate.getDescription());
        }
        if (barcodeStyleTemplate.getCategory() == null) {
          supportSQLiteStatement.bindNull(4);
        } else {
          supportSQLiteStatement.bindString(4, barcodeStyleTemplate.getCategory());
        }
        if (barcodeStyleTemplate.getType() == null) {
          supportSQLiteStatement.bindNull(5);
        } else {
          supportSQLiteStatement.bindString(5, barcodeStyleTemplate.getType());
        }
        if (barcodeStyleTemplate.getPreviewPath() == null) {
          supportSQLiteStatement.bindNull(6);
        } else {
          supportSQLiteStatement.bindString(6, barcodeStyleTemplate.getPreviewPath());
        }
        supportSQLiteStatement.bindLong(7, barcodeStyleTemplate.getWidth());
        supportSQLiteStatement.bindLong(8, barcodeStyleTemplate.getHeight());
        supportSQLiteStatement.bindLong(9, barcodeStyleTemplate.getForegroundColor());
        supportSQLiteStatement.bindLong(10, barcodeStyleTemplate.getBackgroundColor());
        supportSQLiteStatement.bindLong(11, barcodeStyleTemplate.isShowText() ? 1L : 0L);
        supportSQLiteStatement.bindLong(12, barcodeStyleTemplate.getTextSize());
        supportSQLiteStatement.bindLong(13, barcodeStyleTemplate.getTextColor());
        if (barcodeStyleTemplate.getTextPosition() == null) {
          supportSQLiteStatement.bindNull(14);
        } else {
          supportSQLiteStatement.bindString(14, barcodeStyleTemplate.getTextPosition());
        }
        if (barcodeStyleTemplate.getCustomText() == null) {
          supportSQLiteStatement.bindNull(15);
        } else {
          supportSQLiteStatement.bindString(15, barcodeStyleTemplate.getCustomText());
        }
        supportSQLiteStatement.bindLong(16, barcodeStyleTemplate.getMargin());
        supportSQLiteStatement.bindLong(17, barcodeStyleTemplate.isShowEmbedContent() ? 1L : 0L);
        if (barcodeStyleTemplate.getEmbedContentPosition() == null) {
          supportSQLiteStatement.bindNull(18);
        } else {
          supportSQLiteStatement.bindString(18, barcodeStyleTemplate.getEmbedContentPosition());
        }
        if (barcodeStyleTemplate.getEmbedContentText() == null) {
          supportSQLiteStatement.bindNull(19);
        } else {
          supportSQLiteStatement.bindString(19, barcodeStyleTemplate.getEmbedContentText());
        }
        supportSQLiteStatement.bindLong(20, barcodeStyleTemplate.getEmbedContentSize());
        supportSQLiteStatement.bindLong(21, barcodeStyleTemplate.getEmbedContentColor());
        if (barcodeStyleTemplate.getLogoPath() == null) {
          supportSQLiteStatement.bindNull(22);
        } else {
          supportSQLiteStatement.bindString(22, barcodeStyleTemplate.getLogoPath());
        }
        if (barcodeStyleTemplate.getBuiltinLogoName() == null) {
          supportSQLiteStatement.bindNull(23);
        } else {
          supportSQLiteStatement.bindString(23, barcodeStyleTemplate.getBuiltinLogoName());
        }
        if (barcodeStyleTemplate.getLastUsedLogoPath() == null) {
          supportSQLiteStatement.bindNull(24);
        } else {
          supportSQLiteStatement.bindString(24, barcodeStyleTemplate.getLastUsedLogoPath());
        }
        supportSQLiteStatement.bindDouble(25, barcodeStyleTemplate.getLogoCornerRadius());
        supportSQLiteStatement.bindLong(26, barcodeStyleTemplate.isLogoHasWhiteBackground() ? 1L : 0L);
        supportSQLiteStatement.bindDouble(27, barcodeStyleTemplate.getLogoBackgroundPadding());
        supportSQLiteStatement.bindDouble(28, barcodeStyleTemplate.getLogoSize());
        supportSQLiteStatement.bindLong(29, barcodeStyleTemplate.getLogoOpacity());
        supportSQLiteStatement.bindLong(30, barcodeStyleTemplate.isLogoHasBorder() ? 1L : 0L);
        supportSQLiteStatement.bindLong(31, barcodeStyleTemplate.getLogoBorderColor());
        supportSQLiteStatement.bindDouble(32, barcodeStyleTemplate.getLogoBorderWidth());
        supportSQLiteStatement.bindLong(33, barcodeStyleTemplate.isLogoHasShadow() ? 1L : 0L);
        supportSQLiteStatement.bindLong(34, barcodeStyleTemplate.getLogoShadowColor());
        supportSQLiteStatement.bindDouble(35, barcodeStyleTemplate.getLogoShadowRadius());
        supportSQLiteStatement.bindDouble(36, barcodeStyleTemplate.getLogoShadowDx());
        supportSQLiteStatement.bindDouble(37, barcodeStyleTemplate.getLogoShadowDy());
        supportSQLiteStatement.bindLong(38, barcodeStyleTemplate.getLogoBackgroundColor());
        if (barcodeStyleTemplate.getDotShapeType() == null) {
          supportSQLiteStatement.bindNull(39);
        } else {
          supportSQLiteStatement.bindString(39, barcodeStyleTemplate.getDotShapeType());
        }
        supportSQLiteStatement.bindLong(40, barcodeStyleTemplate.isEnableMultiColor() ? 1L : 0L);
        supportSQLiteStatement.bindLong(41, barcodeStyleTemplate.getMultiColorTopLeft());
        supportSQLiteStatement.bindLong(42, barcodeStyleTemplate.getMultiColorTopRight());
        supportSQLiteStatement.bindLong(43, barcodeStyleTemplate.getMultiColorBottomLeft());
        supportSQLiteStatement.bindLong(44, barcodeStyleTemplate.getMultiColorBottomRight());
        supportSQLiteStatement.bindLong(45, barcodeStyleTemplate.isEnableGradient() ? 1L : 0L);
        supportSQLiteStatement.bindLong(46, barcodeStyleTemplate.getGradientStartColor());
        supportSQLiteStatement.bindLong(47, barcodeStyleTemplate.getGradientEndColor());
        if (barcodeStyleTemplate.getGradientDirection() == null) {
          supportSQLiteStatement.bindNull(48);
        } else {
          supportSQLiteStatement.bindString(48, barcodeStyleTemplate.getGradientDirection());
        }
        supportSQLiteStatement.bindDouble(49, barcodeStyleTemplate.getGradientCenterX());
        supportSQLiteStatement.bindDouble(50, barcodeStyleTemplate.getGradientCenterY());
        supportSQLiteStatement.bindDouble(51, barcodeStyleTemplate.getGradientRadius());
        supportSQLiteStatement.bindLong(52, barcodeStyleTemplate.getCreatedAt());
        supportSQLiteStatement.bindLong(53, barcodeStyleTemplate.getUpdatedAt());
        supportSQLiteStatement.bindLong(54, barcodeStyleTemplate.getUseCount());
        supportSQLiteStatement.bindLong(55, barcodeStyleTemplate.isLocked() ? 1L : 0L);
        supportSQLiteStatement.bindLong(56, barcodeStyleTemplate.isHidden() ? 1L : 0L);
        // The id bound here picks the target row; a template whose id is not in the table updates
        // nothing and raises no error.
        supportSQLiteStatement.bindLong(57, barcodeStyleTemplate.getId());
      }

      @Override // androidx.room.SharedSQLiteStatement
      public String createQuery() {
        // Every one of the 56 columns is overwritten at once, so any field still at its default in
        // the passed object replaces the stored value; to change a single field, load the full row
        // first, change it, and pass the whole object back.
        return "UPDATE OR ABORT `barcode_style_templates` SET `id` = ?,`name` = ?,`description` = ?,`category` = ?,`templateType` = ?,`previewImagePath` = ?,`width` = ?,`height` = ?,`foregroundColor` = ?,`backgroundColor` = ?,`showText` = ?,`textSize` = ?,`textColor` = ?,`textPosition` = ?,`customText` = ?,`margin` = ?,`showEmbedContent` = ?,`embedContentPosition` = ?,`embedContentText` = ?,`embedContentSize` = ?,`embedContentColor` = ?,`logoPath` = ?,`builtinLogoName` = ?,`lastUsedLogoPath` = ?,`logoCornerRadius` = ?,`logoHasWhiteBackground` = ?,`logoBackgroundPadding` = ?,`logoSize` = ?,`logoOpacity` = ?,`logoHasBorder` = ?,`logoBorderColor` = ?,`logoBorderWidth` = ?,`logoHasShadow` = ?,`logoShadowColor` = ?,`logoShadowRadius` = ?,`logoShadowDx` = ?,`logoShadowDy` = ?,`logoBackgroundColor` = ?,`dotShapeType` = ?,`enableMultiColor` = ?,`multiColorTopLeft` = ?,`multiColorTopRight` = ?,`multiColorBottomLeft` = ?,`multiColorBottomRight` = ?,`enableGradient` = ?,`gradientStartColor` = ?,`gradientEndColor` = ?,`gradientDirection` = ?,`gradientCenterX` = ?,`gradientCenterY` = ?,`gradientRadius` = ?,`createTime` = ?,`updateTime` = ?,`usageCount` = ?,`isDefault` = ?,`isFavorite` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(database) {
      // from class: barcode.dao.BarcodeStyleTemplateDao2.4
      @Override // androidx.room.SharedSQLiteStatement
      public String createQuery() {
        // Unlike the delete adapter, this statement takes a bare id, so a row can be removed
        // without building a template object first; an id that matches no row deletes nothing.
        return "DELETE FROM barcode_style_templates WHERE id = ?";
      }
    };
    this.__preparedStmtOfIncrementUsage = new SharedSQLiteStatement(database) {
      // from class: barcode.dao.BarcodeStyleTemplateDao2.5
      @Override // androidx.room.SharedSQLiteStatement
      public String createQuery() {
        // The counter is raised inside SQL rather than read into Java and written back, so each
        // execution adds exactly one to whatever is stored at that moment, and updateTime is
        // replaced outright by the bound value, not compared with the old one.
        return "UPDATE barcode_style_templates SET usageCount = usageCount + 1, updateTime = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteNonDefaults = new SharedSQLiteStatement(database) {
      // from class: barcode.dao.BarcodeStyleTemplateDao2.6
      @Override // androidx.room.SharedSQLiteStatement
      public String createQuery() {
        // Rows holding 1 survive, and so do rows whose isDefault is NULL, because NULL = 0 is not
        // true in SQL.
        return "DELETE FROM barcode_style_templates WHERE isDefault = 0";
      }
    };
  }

  /**
   * Returns an empty list because every column is bound with bindString, bindLong or bindDouble
   * and read back with plain cursor getters, so this DAO needs no type converter class registered
   * with Room.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override // barcode.dao.BarcodeStyleTemplateDao
  public long insert(BarcodeStyleTemplate barcodeStyleTemplate) {
    // Room fails fast here when the calling thread is already inside a suspending Room
    // transaction, where this blocking call is not allowed, before any transaction is started.
    this.__db.assertNotSuspendingTransaction();
    // The transaction commits only when insertAndReturnId returns normally; on an exception
    // setTransactionSuccessful is skipped, endTransaction in the finally block rolls the insert
    // back, and the exception reaches the caller.
    this.__db.beginTransaction();
    try {
      // The value returned is the row id SQLite reports for the new row, so for a template passed
      // in with id 0 it is the key SQLite chose; SQLite reports -1 when no row was inserted.
      long insertedId = this.__insertionAdapterOfBarcodeStyleTemplate.insertAndReturnId(barcodeStyleTemplate);
      this.__db.setTransactionSuccessful();
      return insertedId;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override // barcode.dao.BarcodeStyleTemplateDao
  public void delete(BarcodeStyleTemplate barcodeStyleTemplate) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE; its count of affected rows is dropped, so callers
      // cannot tell whether a row was actually removed.
      this.__deletionAdapterOfBarcodeStyleTemplate.handle(barcodeStyleTemplate);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override // barcode.dao.BarcodeStyleTemplateDao
  public void update(BarcodeStyleTemplate barcodeStyleTemplate) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The affected-row count from handle is discarded here as well, so updating a template that
      // was never inserted finishes normally with no change to the table; new rows have to go
      // through insert.
      this.__updateAdapterOfBarcodeStyleTemplate.handle(barcodeStyleTemplate);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override // barcode.dao.BarcodeStyleTemplateDao
  public void incrementUsage(long id, long updateTime) {
    this.__db.assertNotSuspendingTransaction();
    // acquire hands out the one shared compiled statement; the outer finally gives it back with
    // release even when binding or execution throws, so later calls can still use it.
    SupportSQLiteStatement statement = this.__preparedStmtOfIncrementUsage.acquire();
    statement.bindLong(1, updateTime);
    statement.bindLong(2, id);
    try {
      // The transaction begins only after binding and inside the outer try, so a failure while
      // beginning still leads to the statement being released.
      this.__db.beginTransaction();
      try {
        // The number of changed rows is ignored, so an unknown id leaves the table untouched
        // without error. Example: row 12 with usageCount 4 and updateTime 100, called with
        // updateTime 250, ends with usageCount 5 and updateTime 250.
        statement.executeUpdateDelete();
        this.__db.setTransactionSuccessful();
      } finally {
        this.__db.endTransaction();
      }
    } finally {
      this.__preparedStmtOfIncrementUsage.release(statement);
    }
  }

  @Override // barcode.dao.BarcodeStyleTemplateDao
  public List<BarcodeStyleTemplate> getByTemplateType(String templateType) {
    // Rows sort by usageCount, highest first, with ties broken by the most recent updateTime: A
    // (count 3, time 100), B (count 3, time 200) and C (count 5, time 50) come back as C, B, A.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM barcode_style_templates WHERE templateType = ? ORDER BY usageCount DESC, updateTime DESC", 1);
    // Binding NULL turns the filter into templateType = NULL, which is never true in SQL, so a
    // null argument returns an empty list rather than the rows whose type is NULL.
    if (templateType == null) {
      query.bindNull(1);
    } else {
      query.bindString(1, templateType);
    }
    // The check runs after binding but before the cursor is opened, so a call from inside a
    // suspending transaction fails without touching the database.
    this.__db.assertNotSuspendingTransaction();
    // The false argument tells DBUtil not to copy the result into memory first and null gives no
    // cancellation signal, so rows are read straight from the live cursor until the loop ends.
    Cursor cursor = DBUtil.query(this.__db, query, false, null);
    try {
      // Columns are located by name rather than position, so the physical column order of the
      // table does not matter; a missing column makes getColumnIndexOrThrow throw before any row
      // is read.
      int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "category");
      int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "templateType");
      int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "previewImagePath");
      int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "width");
      int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "height");
      int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "foregroundColor");
      int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "backgroundColor");
      int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "showText");
      int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "textSize");
      int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "textColor");
      int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "textPosition");
      int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "customText");
      int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "margin");
      int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "showEmbedContent");
      int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentPosition");
      int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentText");
      int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentSize");
      int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentColor");
      int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(cursor, "logoPath");
      int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(cursor, "builtinLogoName");
      int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedLogoPath");
      int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(cursor, "logoCornerRadius");
      int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(cursor, "logoHasWhiteBackground");
      int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBackgroundPadding");
      int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(cursor, "logoSize");
      int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(cursor, "logoOpacity");
      int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(cursor, "logoHasBorder");
      int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBorderColor");
      int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBorderWidth");
      int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(cursor, "logoHasShadow");
      int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowColor");
      int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowRadius");
      int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowDx");
      int columnIndexOrThrow37 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowDy");
      int columnIndexOrThrow38 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBackgroundColor");
      int columnIndexOrThrow39 = CursorUtil.getColumnIndexOrThrow(cursor, "dotShapeType");
      int columnIndexOrThrow40 = CursorUtil.getColumnIndexOrThrow(cursor, "enableMultiColor");
      int columnIndexOrThrow41 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorTopLeft");
      int columnIndexOrThrow42 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorTopRight");
      int columnIndexOrThrow43 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorBottomLeft");
      int columnIndexOrThrow44 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorBottomRight");
      int columnIndexOrThrow45 = CursorUtil.getColumnIndexOrThrow(cursor, "enableGradient");
      int columnIndexOrThrow46 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientStartColor");
      int columnIndexOrThrow47 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientEndColor");
      int columnIndexOrThrow48 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientDirection");
      int columnIndexOrThrow49 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientCenterX");
      int columnIndexOrThrow50 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientCenterY");
      int columnIndexOrThrow51 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientRadius");
      int columnIndexOrThrow52 = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
      int columnIndexOrThrow53 = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
      int columnIndexOrThrow54 = CursorUtil.getColumnIndexOrThrow(cursor, "usageCount");
      int columnIndexOrThrow55 = CursorUtil.getColumnIndexOrThrow(cursor, "isDefault");
      int columnIndexOrThrow56 = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
      // Capacity comes from the row count, and a query that matches nothing gives an empty list,
      // never null.
      ArrayList arrayList = new ArrayList(cursor.getCount());
      while (cursor.moveToNext()) {
        // A new object is built for every row, so changing one returned template does not affect
        // the others in the list or the stored data until it is passed to update.
        BarcodeStyleTemplate barcodeStyleTemplate = new BarcodeStyleTemplate();
        barcodeStyleTemplate.setId(cursor.getLong(columnIndexOrThrow));
        // Text columns check isNull first so a stored NULL comes back as null on the object,
        // matching the bindNull calls the adapters make for null text.
        barcodeStyleTemplate.setName(cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2));
        barcodeStyleTemplate.setDescription(cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3));
        barcodeStyleTemplate.setCategory(cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4));
        barcodeStyleTemplate.setTemplateType(cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5));
        barcodeStyleTemplate.setPreviewImagePath(cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6));
        // Numeric columns are read without any null check, so the object always receives a plain
        // number for them.
        barcodeStyleTemplate.setWidth(cursor.getInt(columnIndexOrThrow7));
        barcodeStyleTemplate.setHeight(cursor.getInt(columnIndexOrThrow8));
        barcodeStyleTemplate.setForegroundColor(cursor.getInt(columnIndexOrThrow9));
        barcodeStyleTemplate.setBackgroundColor(cursor.getInt(columnIndexOrThrow10));
        // Any nonzero stored value reads as true, so a 2 written by other SQL would also count as
        // true here, though it would not match getDefaults' isDefault = 1 filter.
        barcodeStyleTemplate.setShowText(cursor.getInt(columnIndexOrThrow11) != 0);
        barcodeStyleTemplate.setTextSize(cursor.getInt(columnIndexOrThrow12));
        barcodeStyleTemplate.setTextColor(cursor.getInt(columnIndexOrThrow13));
        barcodeStyleTemplate.setTextPosition(cursor.isNull(columnIndexOrThrow14) ? null : cursor.getString(columnIndexOrThrow14));
        barcodeStyleTemplate.setCustomText(cursor.isNull(columnIndexOrThrow15) ? null : cursor.getString(columnIndexOrThrow15));
        barcodeStyleTemplate.setMargin(cursor.getInt(columnIndexOrThrow16));
        barcodeStyleTemplate.setShowEmbedContent(cursor.getInt(columnIndexOrThrow17) != 0);
        barcodeStyleTemplate.setEmbedContentPosition(cursor.isNull(columnIndexOrThrow18) ? null : cursor.getString(columnIndexOrThrow18));
        barcodeStyleTemplate.setEmbedContentText(cursor.isNull(columnIndexOrThrow19) ? null : cursor.getString(columnIndexOrThrow19));
        barcodeStyleTemplate.setEmbedContentSize(cursor.getInt(columnIndexOrThrow20));
        barcodeStyleTemplate.setEmbedContentColor(cursor.getInt(columnIndexOrThrow21));
        barcodeStyleTemplate.setLogoPath(cursor.isNull(columnIndexOrThrow22) ? null : cursor.getString(columnIndexOrThrow22));
        barcodeStyleTemplate.setBuiltinLogoName(cursor.isNull(columnIndexOrThrow23) ? null : cursor.getString(columnIndexOrThrow23));
        barcodeStyleTemplate.setLastUsedLogoPath(cursor.isNull(columnIndexOrThrow24) ? null : cursor.getString(columnIndexOrThrow24));
        // REAL columns are narrowed to float here, the reverse of the bindDouble calls in both
        // write adapters.
        barcodeStyleTemplate.setLogoCornerRadius(cursor.getFloat(columnIndexOrThrow25));
        barcodeStyleTemplate.setLogoHasWhiteBackground(cursor.getInt(columnIndexOrThrow26) != 0);
        barcodeStyleTemplate.setLogoBackgroundPadding(cursor.getFloat(columnIndexOrThrow27));
        barcodeStyleTemplate.setLogoSize(cursor.getFloat(columnIndexOrThrow28));
        barcodeStyleTemplate.setLogoOpacity(cursor.getInt(columnIndexOrThrow29));
        barcodeStyleTemplate.setLogoHasBorder(cursor.getInt(columnIndexOrThrow30) != 0);
        barcodeStyleTemplate.setLogoBorderColor(cursor.getInt(columnIndexOrThrow31));
        barcodeStyleTemplate.setLogoBorderWidth(cursor.getFloat(columnIndexOrThrow32));
        barcodeStyleTemplate.setLogoHasShadow(cursor.getInt(columnIndexOrThrow33) != 0);
        barcodeStyleTemplate.setLogoShadowColor(cursor.getInt(columnIndexOrThrow34));
        barcodeStyleTemplate.setLogoShadowRadius(cursor.getFloat(columnIndexOrThrow35));
        barcodeStyleTemplate.setLogoShadowDx(cursor.getFloat(columnIndexOrThrow36));
        barcodeStyleTemplate.setLogoShadowDy(cursor.getFloat(columnIndexOrThrow37));
        barcodeStyleTemplate.setLogoBackgroundColor(cursor.getInt(columnIndexOrThrow38));
        barcodeStyleTemplate.setDotShapeType(cursor.isNull(columnIndexOrThrow39) ? null : cursor.getString(columnIndexOrThrow39));
        barcodeStyleTemplate.setEnableMultiColor(cursor.getInt(columnIndexOrThrow40) != 0);
        barcodeStyleTemplate.setMultiColorTopLeft(cursor.getInt(columnIndexOrThrow41));
        barcodeStyleTemplate.setMultiColorTopRight(cursor.getInt(columnIndexOrThrow42));
        barcodeStyleTemplate.setMultiColorBottomLeft(cursor.getInt(columnIndexOrThrow43));
        barcodeStyleTemplate.setMultiColorBottomRight(cursor.getInt(columnIndexOrThrow44));
        barcodeStyleTemplate.setEnableGradient(cursor.getInt(columnIndexOrThrow45) != 0);
        barcodeStyleTemplate.setGradientStartColor(cursor.getInt(columnIndexOrThrow46));
        barcodeStyleTemplate.setGradientEndColor(cursor.getInt(columnIndexOrThrow47));
        barcodeStyleTemplate.setGradientDirection(cursor.isNull(columnIndexOrThrow48) ? null : cursor.getString(columnIndexOrThrow48));
        barcodeStyleTemplate.setGradientCenterX(cursor.getFloat(columnIndexOrThrow49));
        barcodeStyleTemplate.setGradientCenterY(cursor.getFloat(columnIndexOrThrow50));
        barcodeStyleTemplate.setGradientRadius(cursor.getFloat(columnIndexOrThrow51));
        barcodeStyleTemplate.setCreateTime(cursor.getLong(columnIndexOrThrow52));
        barcodeStyleTemplate.setUpdateTime(cursor.getLong(columnIndexOrThrow53));
        barcodeStyleTemplate.setUsageCount(cursor.getInt(columnIndexOrThrow54));
        // The isDefault column feeds setDefault and isFavorite feeds setFavorite; these are the
        // columns the adapters fill at positions 55 and 56.
        barcodeStyleTemplate.setDefault(cursor.getInt(columnIndexOrThrow55) != 0);
        barcodeStyleTemplate.setFavorite(cursor.getInt(columnIndexOrThrow56) != 0);
        arrayList.add(barcodeStyleTemplate);
      }
      // The cursor has been read to the end before returning, so the list holds plain objects with
      // no link back to the database.
      return arrayList;
    } finally {
      // Closing the cursor comes before releasing the query, and both run even if mapping a row
      // throws; after release the query object returns to Room's shared pool, so it must not be
      // used again.
      cursor.close();
      query.release();
    }
  }

  @Override // barcode.dao.BarcodeStyleTemplateDao
  public List<BarcodeStyleTemplate> getByTypeAndCategory(String templateType, String category) {
    // Both conditions must match, and rows are ordered only by usageCount, highest first;
    // templates with equal counts come back in whatever order SQLite yields, unlike
    // getByTemplateType, which breaks ties by updateTime.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM barcode_style_templates WHERE templateType = ? AND category = ? ORDER BY usageCount DESC", 2);
    if (templateType == null) {
      query.bindNull(1);
    } else {
      query.bindString(1, templateType);
    }
    // A null type or a null category each turn their condition into a comparison with NULL, so
    // either one being null makes the result empty.
    if (category == null) {
      query.bindNull(2);
    } else {
      query.bindString(2, category);
    }
    this.__db.assertNotSuspendingTransaction();
    // The cursor is opened the same way as in getByTemplateType, uncopied and with no
    // cancellation, so the calling thread stays blocked until every row has been mapped.
    Cursor cursor = DBUtil.query(this.__db, query, false, null);
    try {
      // Each index is looked up once before the loop rather than once per row, so the loop body
      // only does positional reads.
      int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "category");
      int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "templateType");
      int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "previewImagePath");
      int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "width");
      int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "height");
      int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "foregroundColor");
      int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "backgroundColor");
      int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "showText");
      int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "textSize");
      int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "textColor");
      int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "textPosition");
      int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "customText");
      int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "margin");
      int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "showEmbedContent");
      int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentPosition");
      int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentText");
      int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentSize");
      int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentColor");
      int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(cursor, "logoPath");
      int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(cursor, "builtinLogoName");
      int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedLogoPath");
      int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(cursor, "logoCornerRadius");
      int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(cursor, "logoHasWhiteBackground");
      int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBackgroundPadding");
      int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(cursor, "logoSize");
      int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(cursor, "logoOpacity");
      int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(cursor, "logoHasBorder");
      int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBorderColor");
      int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBorderWidth");
      int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(cursor, "logoHasShadow");
      int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowColor");
      int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowRadius");
      int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowDx");
      int columnIndexOrThrow37 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowDy");
      int columnIndexOrThrow38 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBackgroundColor");
      int columnIndexOrThrow39 = CursorUtil.getColumnIndexOrThrow(cursor, "dotShapeType");
      int columnIndexOrThrow40 = CursorUtil.getColumnIndexOrThrow(cursor, "enableMultiColor");
      int columnIndexOrThrow41 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorTopLeft");
      int columnIndexOrThrow42 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorTopRight");
      int columnIndexOrThrow43 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorBottomLeft");
      int columnIndexOrThrow44 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorBottomRight");
      int columnIndexOrThrow45 = CursorUtil.getColumnIndexOrThrow(cursor, "enableGradient");
      int columnIndexOrThrow46 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientStartColor");
      int columnIndexOrThrow47 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientEndColor");
      int columnIndexOrThrow48 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientDirection");
      int columnIndexOrThrow49 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientCenterX");
      int columnIndexOrThrow50 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientCenterY");
      int columnIndexOrThrow51 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientRadius");
      int columnIndexOrThrow52 = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
      int columnIndexOrThrow53 = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
      int columnIndexOrThrow54 = CursorUtil.getColumnIndexOrThrow(cursor, "usageCount");
      int columnIndexOrThrow55 = CursorUtil.getColumnIndexOrThrow(cursor, "isDefault");
      int columnIndexOrThrow56 = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
      // An empty list comes back when no template matches both the type and the category.
      ArrayList arrayList = new ArrayList(cursor.getCount());
      while (cursor.moveToNext()) {
        // This mapping repeats getByTemplateType field for field; a column added to the table must
        // be added to all three readers and both write adapters, or its value is silently lost on
        // a save and reload.
        BarcodeStyleTemplate barcodeStyleTemplate = new BarcodeStyleTemplate();
        barcodeStyleTemplate.setId(cursor.getLong(columnIndexOrThrow));
        barcodeStyleTemplate.setName(cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2));
        barcodeStyleTemplate.setDescription(cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3));
        barcodeStyleTemplate.setCategory(cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4));
        barcodeStyleTemplate.setTemplateType(cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5));
        barcodeStyleTemplate.setPreviewImagePath(cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6));
        barcodeStyleTemplate.setWidth(cursor.getInt(columnIndexOrThrow7));
        barcodeStyleTemplate.setHeight(cursor.getInt(columnIndexOrThrow8));
        barcodeStyleTemplate.setForegroundColor(cursor.getInt(columnIndexOrThrow9));
        barcodeStyleTemplate.setBackgroundColor(cursor.getInt(columnIndexOrThrow10));
        barcodeStyleTemplate.setShowText(cursor.getInt(columnIndexOrThrow11) != 0);
        barcodeStyleTemplate.setTextSize(cursor.getInt(columnIndexOrThrow12));
        barcodeStyleTemplate.setTextColor(cursor.getInt(columnIndexOrThrow13));
        barcodeStyleTemplate.setTextPosition(cursor.isNull(columnIndexOrThrow14) ? null : cursor.getString(columnIndexOrThrow14));
        barcodeStyleTemplate.setCustomText(cursor.isNull(columnIndexOrThrow15) ? null : cursor.getString(columnIndexOrThrow15));
        barcodeStyleTemplate.setMargin(cursor.getInt(columnIndexOrThrow16));
        barcodeStyleTemplate.setShowEmbedContent(cursor.getInt(columnIndexOrThrow17) != 0);
        barcodeStyleTemplate.setEmbedContentPosition(cursor.isNull(columnIndexOrThrow18) ? null : cursor.getString(columnIndexOrThrow18));
        barcodeStyleTemplate.setEmbedContentText(cursor.isNull(columnIndexOrThrow19) ? null : cursor.getString(columnIndexOrThrow19));
        barcodeStyleTemplate.setEmbedContentSize(cursor.getInt(columnIndexOrThrow20));
        barcodeStyleTemplate.setEmbedContentColor(cursor.getInt(columnIndexOrThrow21));
        barcodeStyleTemplate.setLogoPath(cursor.isNull(columnIndexOrThrow22) ? null : cursor.getString(columnIndexOrThrow22));
        barcodeStyleTemplate.setBuiltinLogoName(cursor.isNull(columnIndexOrThrow23) ? null : cursor.getString(columnIndexOrThrow23));
        barcodeStyleTemplate.setLastUsedLogoPath(cursor.isNull(columnIndexOrThrow24) ? null : cursor.getString(columnIndexOrThrow24));
        barcodeStyleTemplate.setLogoCornerRadius(cursor.getFloat(columnIndexOrThrow25));
        barcodeStyleTemplate.setLogoHasWhiteBackground(cursor.getInt(columnIndexOrThrow26) != 0);
        barcodeStyleTemplate.setLogoBackgroundPadding(cursor.getFloat(columnIndexOrThrow27));
        barcodeStyleTemplate.setLogoSize(cursor.getFloat(columnIndexOrThrow28));
        barcodeStyleTemplate.setLogoOpacity(cursor.getInt(columnIndexOrThrow29));
        barcodeStyleTemplate.setLogoHasBorder(cursor.getInt(columnIndexOrThrow30) != 0);
        barcodeStyleTemplate.setLogoBorderColor(cursor.getInt(columnIndexOrThrow31));
        barcodeStyleTemplate.setLogoBorderWidth(cursor.getFloat(columnIndexOrThrow32));
        barcodeStyleTemplate.setLogoHasShadow(cursor.getInt(columnIndexOrThrow33) != 0);
        barcodeStyleTemplate.setLogoShadowColor(cursor.getInt(columnIndexOrThrow34));
        barcodeStyleTemplate.setLogoShadowRadius(cursor.getFloat(columnIndexOrThrow35));
        barcodeStyleTemplate.setLogoShadowDx(cursor.getFloat(columnIndexOrThrow36));
        barcodeStyleTemplate.setLogoShadowDy(cursor.getFloat(columnIndexOrThrow37));
        barcodeStyleTemplate.setLogoBackgroundColor(cursor.getInt(columnIndexOrThrow38));
        barcodeStyleTemplate.setDotShapeType(cursor.isNull(columnIndexOrThrow39) ? null : cursor.getString(columnIndexOrThrow39));
        barcodeStyleTemplate.setEnableMultiColor(cursor.getInt(columnIndexOrThrow40) != 0);
        barcodeStyleTemplate.setMultiColorTopLeft(cursor.getInt(columnIndexOrThrow41));
        barcodeStyleTemplate.setMultiColorTopRight(cursor.getInt(columnIndexOrThrow42));
        barcodeStyleTemplate.setMultiColorBottomLeft(cursor.getInt(columnIndexOrThrow43));
        barcodeStyleTemplate.setMultiColorBottomRight(cursor.getInt(columnIndexOrThrow44));
        barcodeStyleTemplate.setEnableGradient(cursor.getInt(columnIndexOrThrow45) != 0);
        barcodeStyleTemplate.setGradientStartColor(cursor.getInt(columnIndexOrThrow46));
        barcodeStyleTemplate.setGradientEndColor(cursor.getInt(columnIndexOrThrow47));
        barcodeStyleTemplate.setGradientDirection(cursor.isNull(columnIndexOrThrow48) ? null : cursor.getString(columnIndexOrThrow48));
        barcodeStyleTemplate.setGradientCenterX(cursor.getFloat(columnIndexOrThrow49));
        barcodeStyleTemplate.setGradientCenterY(cursor.getFloat(columnIndexOrThrow50));
        barcodeStyleTemplate.setGradientRadius(cursor.getFloat(columnIndexOrThrow51));
        barcodeStyleTemplate.setCreateTime(cursor.getLong(columnIndexOrThrow52));
        barcodeStyleTemplate.setUpdateTime(cursor.getLong(columnIndexOrThrow53));
        barcodeStyleTemplate.setUsageCount(cursor.getInt(columnIndexOrThrow54));
        barcodeStyleTemplate.setDefault(cursor.getInt(columnIndexOrThrow55) != 0);
        barcodeStyleTemplate.setFavorite(cursor.getInt(columnIndexOrThrow56) != 0);
        arrayList.add(barcodeStyleTemplate);
      }
      // Rows arrive already ordered by SQL, so the list keeps the usage-count order without any
      // sorting in Java.
      return arrayList;
    } finally {
      // Cleanup mirrors the other readers: the cursor closes first and the pooled query is
      // released even when an exception interrupts the loop.
      cursor.close();
      query.release();
    }
  }

  @Override // barcode.dao.BarcodeStyleTemplateDao
  public List<BarcodeStyleTemplate> getDefaults() {
    // No parameters are bound, hence the argument count 0; only rows whose isDefault is exactly 1
    // match, and they come back in ascending id order, so stored ids 3, 1, 2 return as 1, 2, 3.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM barcode_style_templates WHERE isDefault = 1 ORDER BY id ASC", 0);
    // The suspending-transaction check still runs although nothing is written, because this query
    // also blocks the calling thread.
    this.__db.assertNotSuspendingTransaction();
    // The read runs without an explicit transaction; a single SELECT in SQLite already sees one
    // consistent state of the table.
    Cursor cursor = DBUtil.query(this.__db, query, false, null);
    try {
      int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
      int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "category");
      int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "templateType");
      int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "previewImagePath");
      int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "width");
      int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "height");
      int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "foregroundColor");
      int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "backgroundColor");
      int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "showText");
      int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "textSize");
      int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "textColor");
      int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "textPosition");
      int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "customText");
      int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "margin");
      int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "showEmbedContent");
      int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentPosition");
      int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentText");
      int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentSize");
      int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(cursor, "embedContentColor");
      int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(cursor, "logoPath");
      int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(cursor, "builtinLogoName");
      int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedLogoPath");
      int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(cursor, "logoCornerRadius");
      int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(cursor, "logoHasWhiteBackground");
      int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBackgroundPadding");
      int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(cursor, "logoSize");
      int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(cursor, "logoOpacity");
      int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(cursor, "logoHasBorder");
      int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBorderColor");
      int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBorderWidth");
      int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(cursor, "logoHasShadow");
      int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowColor");
      int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowRadius");
      int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowDx");
      int columnIndexOrThrow37 = CursorUtil.getColumnIndexOrThrow(cursor, "logoShadowDy");
      int columnIndexOrThrow38 = CursorUtil.getColumnIndexOrThrow(cursor, "logoBackgroundColor");
      int columnIndexOrThrow39 = CursorUtil.getColumnIndexOrThrow(cursor, "dotShapeType");
      int columnIndexOrThrow40 = CursorUtil.getColumnIndexOrThrow(cursor, "enableMultiColor");
      int columnIndexOrThrow41 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorTopLeft");
      int columnIndexOrThrow42 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorTopRight");
      int columnIndexOrThrow43 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorBottomLeft");
      int columnIndexOrThrow44 = CursorUtil.getColumnIndexOrThrow(cursor, "multiColorBottomRight");
      int columnIndexOrThrow45 = CursorUtil.getColumnIndexOrThrow(cursor, "enableGradient");
      int columnIndexOrThrow46 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientStartColor");
      int columnIndexOrThrow47 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientEndColor");
      int columnIndexOrThrow48 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientDirection");
      int columnIndexOrThrow49 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientCenterX");
      int columnIndexOrThrow50 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientCenterY");
      int columnIndexOrThrow51 = CursorUtil.getColumnIndexOrThrow(cursor, "gradientRadius");
      int columnIndexOrThrow52 = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
      int columnIndexOrThrow53 = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
      int columnIndexOrThrow54 = CursorUtil.getColumnIndexOrThrow(cursor, "usageCount");
      int columnIndexOrThrow55 = CursorUtil.getColumnIndexOrThrow(cursor, "isDefault");
      int columnIndexOrThrow56 = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
      // An empty list is returned when no row is marked as a default, for example right after
      // every row has been deleted.
      ArrayList arrayList = new ArrayList(cursor.getCount());
      while (cursor.moveToNext()) {
        BarcodeStyleTemplate barcodeStyleTemplate = new BarcodeStyleTemplate();
        barcodeStyleTemplate.setId(cursor.getLong(columnIndexOrThrow));
        barcodeStyleTemplate.setName(cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2));
        barcodeStyleTemplate.setDescription(cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3));
        barcodeStyleTemplate.setCategory(cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4));
        barcodeStyleTemplate.setTemplateType(cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5));
        barcodeStyleTemplate.setPreviewImagePath(cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6));
        barcodeStyleTemplate.setWidth(cursor.getInt(columnIndexOrThrow7));
        barcodeStyleTemplate.setHeight(cursor.getInt(columnIndexOrThrow8));
        barcodeStyleTemplate.setForegroundColor(cursor.getInt(columnIndexOrThrow9));
        barcodeStyleTemplate.setBackgroundColor(cursor.getInt(columnIndexOrThrow10));
        barcodeStyleTemplate.setShowText(cursor.getInt(columnIndexOrThrow11) != 0);
        barcodeStyleTemplate.setTextSize(cursor.getInt(columnIndexOrThrow12));
        barcodeStyleTemplate.setTextColor(cursor.getInt(columnIndexOrThrow13));
        barcodeStyleTemplate.setTextPosition(cursor.isNull(columnIndexOrThrow14) ? null : cursor.getString(columnIndexOrThrow14));
        barcodeStyleTemplate.setCustomText(cursor.isNull(columnIndexOrThrow15) ? null : cursor.getString(columnIndexOrThrow15));
        barcodeStyleTemplate.setMargin(cursor.getInt(columnIndexOrThrow16));
        barcodeStyleTemplate.setShowEmbedContent(cursor.getInt(columnIndexOrThrow17) != 0);
        barcodeStyleTemplate.setEmbedContentPosition(cursor.isNull(columnIndexOrThrow18) ? null : cursor.getString(columnIndexOrThrow18));
        barcodeStyleTemplate.setEmbedContentText(cursor.isNull(columnIndexOrThrow19) ? null : cursor.getString(columnIndexOrThrow19));
        barcodeStyleTemplate.setEmbedContentSize(cursor.getInt(columnIndexOrThrow20));
        barcodeStyleTemplate.setEmbedContentColor(cursor.getInt(columnIndexOrThrow21));
        barcodeStyleTemplate.setLogoPath(cursor.isNull(columnIndexOrThrow22) ? null : cursor.getString(columnIndexOrThrow22));
        barcodeStyleTemplate.setBuiltinLogoName(cursor.isNull(columnIndexOrThrow23) ? null : cursor.getString(columnIndexOrThrow23));
        barcodeStyleTemplate.setLastUsedLogoPath(cursor.isNull(columnIndexOrThrow24) ? null : cursor.getString(columnIndexOrThrow24));
        barcodeStyleTemplate.setLogoCornerRadius(cursor.getFloat(columnIndexOrThrow25));
        barcodeStyleTemplate.setLogoHasWhiteBackground(cursor.getInt(columnIndexOrThrow26) != 0);
        barcodeStyleTemplate.setLogoBackgroundPadding(cursor.getFloat(columnIndexOrThrow27));
        barcodeStyleTemplate.setLogoSize(cursor.getFloat(columnIndexOrThrow28));
        barcodeStyleTemplate.setLogoOpacity(cursor.getInt(columnIndexOrThrow29));
        barcodeStyleTemplate.setLogoHasBorder(cursor.getInt(columnIndexOrThrow30) != 0);
        barcodeStyleTemplate.setLogoBorderColor(cursor.getInt(columnIndexOrThrow31));
        barcodeStyleTemplate.setLogoBorderWidth(cursor.getFloat(columnIndexOrThrow32));
        barcodeStyleTemplate.setLogoHasShadow(cursor.getInt(columnIndexOrThrow33) != 0);
        barcodeStyleTemplate.setLogoShadowColor(cursor.getInt(columnIndexOrThrow34));
        barcodeStyleTemplate.setLogoShadowRadius(cursor.getFloat(columnIndexOrThrow35));
        barcodeStyleTemplate.setLogoShadowDx(cursor.getFloat(columnIndexOrThrow36));
        barcodeStyleTemplate.setLogoShadowDy(cursor.getFloat(columnIndexOrThrow37));
        barcodeStyleTemplate.setLogoBackgroundColor(cursor.getInt(columnIndexOrThrow38));
        barcodeStyleTemplate.setDotShapeType(cursor.isNull(columnIndexOrThrow39) ? null : cursor.getString(columnIndexOrThrow39));
        barcodeStyleTemplate.setEnableMultiColor(cursor.getInt(columnIndexOrThrow40) != 0);
        barcodeStyleTemplate.setMultiColorTopLeft(cursor.getInt(columnIndexOrThrow41));
        barcodeStyleTemplate.setMultiColorTopRight(cursor.getInt(columnIndexOrThrow42));
        barcodeStyleTemplate.setMultiColorBottomLeft(cursor.getInt(columnIndexOrThrow43));
        barcodeStyleTemplate.setMultiColorBottomRight(cursor.getInt(columnIndexOrThrow44));
        barcodeStyleTemplate.setEnableGradient(cursor.getInt(columnIndexOrThrow45) != 0);
        barcodeStyleTemplate.setGradientStartColor(cursor.getInt(columnIndexOrThrow46));
        barcodeStyleTemplate.setGradientEndColor(cursor.getInt(columnIndexOrThrow47));
        barcodeStyleTemplate.setGradientDirection(cursor.isNull(columnIndexOrThrow48) ? null : cursor.getString(columnIndexOrThrow48));
        barcodeStyleTemplate.setGradientCenterX(cursor.getFloat(columnIndexOrThrow49));
        barcodeStyleTemplate.setGradientCenterY(cursor.getFloat(columnIndexOrThrow50));
        barcodeStyleTemplate.setGradientRadius(cursor.getFloat(columnIndexOrThrow51));
        barcodeStyleTemplate.setCreateTime(cursor.getLong(columnIndexOrThrow52));
        barcodeStyleTemplate.setUpdateTime(cursor.getLong(columnIndexOrThrow53));
        barcodeStyleTemplate.setUsageCount(cursor.getInt(columnIndexOrThrow54));
        // For rows from this query the default flag always reads back as true, since each matched
        // row stores exactly 1 in isDefault.
        barcodeStyleTemplate.setDefault(cursor.getInt(columnIndexOrThrow55) != 0);
        barcodeStyleTemplate.setFavorite(cursor.getInt(columnIndexOrThrow56) != 0);
        arrayList.add(barcodeStyleTemplate);
      }
      // Callers get a list they may modify; it is a fresh ArrayList built on this call and is not
      // shared with any other caller.
      return arrayList;
    } finally {
      // As in the other readers, the cursor is closed before the query is handed back to Room's
      // pool, and both happen even when reading a row fails.
      cursor.close();
      query.release();
    }
  }
}
