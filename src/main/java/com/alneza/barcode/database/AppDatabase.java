/*
 * Builds the single Room database for the process and opens it through a hand-written open helper.
 * getInstance creates the database once, and Room then calls createOpenHelper, whose delegate
 * creates or drops the two tables. Its onOpen hands the opened SQLite database to Room and starts
 * the invalidation tracker. The DAO getters each hand out one lazily made DAO bound to this
 * instance, and the tracker they share lets LiveData queries refresh after writes. Table and
 * column names in the SQL must match what the DAOs bind and read.
 */
package com.alneza.barcode.database;

import android.content.Context;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.alneza.barcode.database.dao.BarcodeDao;

import java.util.Collections;
import java.util.concurrent.Executor;

import barcode.dao.BarcodeStyleTemplateDao;
import barcode.dao.BarcodeStyleTemplateDao2;

/**
 * The app's Room database (version 1): table barcode_history (BarcodeEntity) and table
 * barcode_style_templates (BarcodeStyleTemplate). Written by hand in the form Room generates, since
 * the build has no Room annotation processor. Queries run on the caller's thread and are refused
 * on the main thread.
 */
public class AppDatabase extends RoomDatabase {
    private static final String NAME = "barcode.db";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully initialised
     * database to other threads.
     */
    private static volatile AppDatabase instance;

    private volatile BarcodeStyleTemplateDao2 styleTemplateDao;
    private volatile BarcodeDao barcodeDao;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The IO executor is passed for both executor slots of the configuration, so
                    // Room's background work, including LiveData refreshes, runs on it.
                    Executor io = ArchTaskExecutor.getIOThreadExecutor();
                    AppDatabase db = new AppDatabase();
                    // The application context is used so the singleton never holds an Activity.
                    // The migration container is empty, so moving past version 1 needs migrations
                    // added to it. The journal mode is TRUNCATE.
                    db.init(new DatabaseConfiguration(context.getApplicationContext(), NAME,
                            new FrameworkSQLiteOpenHelperFactory(), new MigrationContainer(), null, false,
                            JournalMode.TRUNCATE, io, io, null, true, false, null, null, null, null, null,
                            Collections.emptyList(), Collections.emptyList()));
                    // Assigned only after init returns, so no other thread sees an unconfigured
                    // database.
                    instance = db;
                }
            }
        }
        return instance;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 here and the identity hash below are checked by RoomOpenHelper against what is
        // stored in the file. Because the tables are created with IF NOT EXISTS, changing the
        // table SQL without changing them leaves existing installs on the old columns.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `barcode_history` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT, `type` TEXT, `format` TEXT, `note` TEXT, `createdAt` INTEGER NOT NULL, `scanCount` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `imagePath` TEXT, `thumbnailPath` TEXT, `displayText` TEXT, `title` TEXT, `category` TEXT, `tag` TEXT, `location` TEXT, `errorLevel` INTEGER NOT NULL, `scale` INTEGER NOT NULL, `colorIndex` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `batchSize` INTEGER NOT NULL, `extra` TEXT, `brand` TEXT, `sortOrder` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `barcode_style_templates` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `description` TEXT, `category` TEXT, `templateType` TEXT, `previewImagePath` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `foregroundColor` INTEGER NOT NULL, `backgroundColor` INTEGER NOT NULL, `showText` INTEGER NOT NULL, `textSize` INTEGER NOT NULL, `textColor` INTEGER NOT NULL, `textPosition` TEXT, `customText` TEXT, `margin` INTEGER NOT NULL, `showEmbedContent` INTEGER NOT NULL, `embedContentPosition` TEXT, `embedContentText` TEXT, `embedContentSize` INTEGER NOT NULL, `embedContentColor` INTEGER NOT NULL, `logoPath` TEXT, `builtinLogoName` TEXT, `lastUsedLogoPath` TEXT, `logoCornerRadius` REAL NOT NULL, `logoHasWhiteBackground` INTEGER NOT NULL, `logoBackgroundPadding` REAL NOT NULL, `logoSize` REAL NOT NULL, `logoOpacity` INTEGER NOT NULL, `logoHasBorder` INTEGER NOT NULL, `logoBorderColor` INTEGER NOT NULL, `logoBorderWidth` REAL NOT NULL, `logoHasShadow` INTEGER NOT NULL, `logoShadowColor` INTEGER NOT NULL, `logoShadowRadius` REAL NOT NULL, `logoShadowDx` REAL NOT NULL, `logoShadowDy` REAL NOT NULL, `logoBackgroundColor` INTEGER NOT NULL, `dotShapeType` TEXT, `enableMultiColor` INTEGER NOT NULL, `multiColorTopLeft` INTEGER NOT NULL, `multiColorTopRight` INTEGER NOT NULL, `multiColorBottomLeft` INTEGER NOT NULL, `multiColorBottomRight` INTEGER NOT NULL, `enableGradient` INTEGER NOT NULL, `gradientStartColor` INTEGER NOT NULL, `gradientEndColor` INTEGER NOT NULL, `gradientDirection` TEXT, `gradientCenterX` REAL NOT NULL, `gradientCenterY` REAL NOT NULL, `gradientRadius` REAL NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usageCount` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `barcode_history`");
                db.execSQL("DROP TABLE IF EXISTS `barcode_style_templates`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Room's queries go through mDatabase, and the tracker must be initialised on this
                // connection before getAll's LiveData can observe changes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "barcode-db-v1");
        // The framework factory opens the named file with the RoomOpenHelper as its callback,
        // which runs the create, open and version checks.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only tables named here can be observed; the names must match the CREATE TABLE statements
        // exactly.
        return new InvalidationTracker(this, "barcode_history", "barcode_style_templates");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Both deletes run in one transaction, so a failure part-way rolls back and neither table
        // is left half cleared.
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `barcode_history`");
            db.execSQL("DELETE FROM `barcode_style_templates`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Each DAO is made at most once per database instance; the second check inside the lock keeps
     * two threads from creating two.
     */
    public BarcodeStyleTemplateDao barcodeStyleTemplateDao() {
        if (styleTemplateDao == null) {
            synchronized (this) {
                if (styleTemplateDao == null) styleTemplateDao = new BarcodeStyleTemplateDao2(this);
            }
        }
        return styleTemplateDao;
    }

    public BarcodeDao barcodeDao() {
        if (barcodeDao == null) {
            synchronized (this) {
                if (barcodeDao == null) barcodeDao = new BarcodeDao(this);
            }
        }
        return barcodeDao;
    }
}
