/*
 * A process-wide ORMLite helper over one SQLite file at schema version 4. It creates the four bean
 * tables and rebuilds them empty on upgrade. It hands out one cached DAO per table. Callers get
 * the single instance through getHelper, then ask it for a DAO. close clears the cached DAOs, so
 * the next getter call asks ORMLite for a fresh one.
 */
package com.jd.goldenshield.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.bean.DbQRCodeBean;
import com.jd.goldenshield.bean.DbSearchBean;
import com.jd.goldenshield.bean.DbUserBean;

import java.sql.SQLException;

/**
 * Single ORMLite helper that owns the database file and the lazily created DAOs for the four bean
 * tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "sqlite-test.db";

	/**
	 * Each DAO field stays null until its getter is first called, and is null again after close.
	 */
	private Dao<AutoInfoBean, Integer> AutoInfoBeanDao = null;
    private Dao<DbSearchBean, Integer> SearchDao = null;
    private Dao<DbQRCodeBean, Integer> CodeDao = null;
    private Dao<DbUserBean, Integer> UserDao = null;
	
	/**
	 * Created by the first getHelper call and kept for the life of the process.
	 */
	private static DatabaseHelper instance;
	
	private DatabaseHelper(Context context) {
		// The version 4 is compared with the version stored in the file. A file at a lower version
		// goes through onUpgrade, which deletes every row in all four tables.
		super(context, DATABASE_NAME, null, 4);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Tables are created in this order. If one fails, the tables after it are skipped,
			// because the exception leaves the try block. The failure is only printed and onCreate
			// returns normally.
			TableUtils.createTable(connectionSource, AutoInfoBean.class);
			TableUtils.createTable(connectionSource, DbSearchBean.class);
			TableUtils.createTable(connectionSource, DbQRCodeBean.class);
			TableUtils.createTable(connectionSource, DbUserBean.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Drops all four tables, ignoring ones that are missing, before recreating them. A
			// new bean table has to be added both here and in onCreate.
			TableUtils.dropTable(connectionSource, AutoInfoBean.class, true);
            // The true flag means a table that does not exist yet is skipped instead of raising
            // SQLException.
            TableUtils.dropTable(connectionSource, DbSearchBean.class,true);
            TableUtils.dropTable(connectionSource, DbQRCodeBean.class,true);
            TableUtils.dropTable(connectionSource, DbUserBean.class,true);

            // Reusing onCreate rebuilds the same four tables. Rows in the dropped tables are not
            // carried over.
            onCreate(database, connectionSource);

		} catch (SQLException e) {
			// A failed drop or create is only printed. The upgrade still counts as done, so it
			// will not run again for this version.
			e.printStackTrace();
		}
	}
	
	/**
	 * The Context passed by the first caller is kept inside the helper. Later calls ignore their
	 * Context and return the same instance.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	public Dao<AutoInfoBean, Integer> getAutoInfoBeanDao() throws SQLException {
		if (AutoInfoBeanDao == null) {
			// getDao is asked only once per table. The result is reused by later calls until close
			// sets it back to null.
			AutoInfoBeanDao = getDao(AutoInfoBean.class);
		}
		return AutoInfoBeanDao;
	}

    public Dao<DbSearchBean, Integer> getSearchDao() throws SQLException {
        if (SearchDao == null) {
            SearchDao = getDao(DbSearchBean.class);
        }
        return SearchDao;
    }
    public Dao<DbQRCodeBean, Integer> getQcodeDao() throws SQLException {
        if (CodeDao == null) {
            CodeDao = getDao(DbQRCodeBean.class);
        }
        return CodeDao;
    }
    public Dao<DbUserBean, Integer> getUserDao() throws SQLException {
        if (UserDao == null) {
            UserDao = getDao(DbUserBean.class);
        }
        return UserDao;
    }
	
	@Override 
    public void close() {
        // The cached DAOs are cleared after the parent closes. A getter called later then asks
        // getDao again rather than returning a DAO from before the close.
        super.close();
        AutoInfoBeanDao = null;
        SearchDao = null;
        CodeDao = null;
        UserDao = null;
    }
}
