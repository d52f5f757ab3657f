/*
 * Keeps one ORMLite open helper for the app's SQLite file, and its table list drives both creation
 * and upgrade. getHelper builds it once from the application context, and getDao hands out DAOs
 * while turning a SQLException into null.
 */
package com.ixverix.read.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixverix.read.model.NovLibModel;
import com.quavatra.base.forum.db.ReadRecord;
import com.quavatra.base.forum.db.VoteRecord;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's ORMLite database (bookshelf, forum read and vote records); reached through
 * RhythmApp.getHelper() and CommDao.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "novel.db";
    private static final int DB_VERSION = 1;
    /**
     * Creation and upgrade both walk this array, so a new table class must be added here.
     */
    private static final Class<?>[] TABLES = {NovLibModel.class, ReadRecord.class, VoteRecord.class};
    private static DatabaseHelper helper;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so concurrent first calls still create one instance; keeping the application
     * context means the singleton holds no activity.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    /** ORMLite's DAO of a table class, null when it fails: CommDao calls it outside any try. */
    @Override
    public synchronized Dao getDao(Class clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            // A SQLException stops the loop, so tables after the failing one are not created.
            for (Class<?> c : TABLES) {
                TableUtils.createTableIfNotExists(cs, c);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        try {
            for (Class<?> c : TABLES) {
                // ignoreErrors true lets missing tables pass. onCreate then rebuilds every table
                // empty, so any version bump discards stored rows, and it runs even when a drop
                // failed.
                TableUtils.dropTable(cs, c, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        onCreate(db, cs);
    }
}
