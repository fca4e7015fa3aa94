/*
 * Opens an SQLite database through OrmLite, creating the Message and RouteHistory tables on first
 * open. On any version change it drops both tables and recreates them, so stored rows are
 * discarded rather than migrated. Each DAO getter builds its DAO on first request and caches it in
 * a field until close() clears the cache.
 */
package kr.co.telviren.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import kr.co.telviren.model.Message;
import kr.co.telviren.model.RouteHistory;

public class ORMHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = ORMHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "fing.db";
    /**
     * Raising this number triggers onUpgrade, which wipes both tables instead of migrating them.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<Message, Integer> mMessageDao = null;
    private Dao<RouteHistory, Integer> mRouteHistoryDao = null;
    private Dao<Bitmap, Integer> mBitmapDao = null;
    
    public ORMHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
        	L.p(TAG, "onCreate");
			TableUtils.createTable(connectionSource, Message.class);
			TableUtils.createTable(connectionSource, RouteHistory.class);
		} catch (SQLException e) {
			// The failure is logged and rethrown unchecked, so opening the database fails instead
			// of continuing without tables.
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
		}
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    	try {
    		L.p(TAG, "onUpgrade");
			// Passing true makes dropTable ignore errors, so a table that does not exist yet
			// doesn't stop the upgrade.
			TableUtils.dropTable(connectionSource, Message.class, true);
			TableUtils.dropTable(connectionSource, RouteHistory.class, true);
			 // Reusing onCreate makes the rebuilt schema identical to a fresh install.
			 onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
		}
    }
    
    public Dao<Message, Integer> getMessageDao() throws SQLException {
        // The DAO is built on the first call and reused afterwards; close() resets it, so the next
        // call fetches a new one.
        if (mMessageDao == null) {
            mMessageDao = getDao(Message.class);
        }
        return mMessageDao;
    }
    
    public Dao<RouteHistory, Integer> getRouteHistoryDao() throws SQLException {
        if (mRouteHistoryDao == null) {
        	mRouteHistoryDao = getDao(RouteHistory.class);
        }
        
        return mRouteHistoryDao;
    }
    
    public Dao<Bitmap, Integer> getBitmapDao() throws SQLException {
    	if (mBitmapDao == null) {
    		mBitmapDao = getDao(Bitmap.class);
    	}
    	return mBitmapDao;
    }
    
    @Override
    public void close() {
        // The cached DAOs are cleared after the connection closes, so DAOs bound to the closed
        // connection are not handed out again.
        super.close();
        mMessageDao = null;
        mRouteHistoryDao = null;
        mBitmapDao = null;
    }
}
