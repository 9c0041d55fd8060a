/*
 * Opens the app's SQLite database through ORMLite, creating four tables on first open and
 * rebuilding them when upgrading from a schema older than version 2. Callers reach it through
 * getInstance and then ask one of the synchronized getters for a typed DAO. Each getter fetches
 * its DAO once and caches it in a field until close clears every cache and closes the connections.
 * The history, programme and home-page ad DAO classes each take one of these cached DAOs when they
 * are constructed.
 */
package tv.huan.unity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import tv.huan.unity.db.table.DetailsHistoryTable;
import tv.huan.unity.db.table.DetailsProgrammeTable;
import tv.huan.unity.db.table.HomePageAdTable;
import tv.huan.unity.db.table.MessageListTable;
import tv.huan.unity.util.Log;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DataBaseHelper";

    private static final String DB_NAME = "tv_huan_unity.db";
    /**
     * Raising this number makes SQLite call onUpgrade with the stored version as oldVersion; 2 is
     * the first stored version that the drop-and-recreate branch no longer touches.
     */
    private static final int DB_VERSION = 2;
    public static DataBaseHelper instance;
    private Dao<DetailsHistoryTable, Integer> mDetailsHistoryDao = null;
    private Dao<DetailsProgrammeTable, Integer> mDetailsProgramDao = null;
    private Dao<HomePageAdTable, Integer> mHomePageAdDao = null;
    private Dao<MessageListTable, Integer> mMessageDao = null;

    /**
     * Fetched again on every getMessageListDao call and cleared by close; nothing else in this
     * class reads it.
     */
    private RuntimeExceptionDao<MessageListTable, ?> mRuntimeExceptionDao;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The first caller's Context builds the helper; later calls return that helper and ignore
     * their argument. The method is synchronized, so concurrent first calls cannot build two
     * helpers.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DataBaseHelper.class) {
                if (instance == null) {
                    instance = new DataBaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs when the database file has no tables yet. The tables are created one after another; an
     * SQLException is logged and swallowed, so tables created before the failing one remain and
     * the rest are missing.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DetailsProgrammeTable.class);
            TableUtils.createTable(connectionSource, DetailsHistoryTable.class);
            TableUtils.createTable(connectionSource, HomePageAdTable.class);
            TableUtils.createTable(connectionSource, MessageListTable.class);
        } catch (SQLException e) {
            Log.e(TAG, DataBaseHelper.class.getName() + "数据库创建失败----", e);
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only databases older than version 2 are rebuilt: each table is dropped, with errors
        // ignored because of the true flag, and onCreate recreates them, so every stored row is
        // lost. Upgrades that start from 2 or later change nothing.
        if (oldVersion < 2) {
            try {
                TableUtils.dropTable(connectionSource, DetailsProgrammeTable.class, true);
                TableUtils.dropTable(connectionSource, DetailsHistoryTable.class, true);
                TableUtils.dropTable(connectionSource, HomePageAdTable.class, true);
                TableUtils.dropTable(connectionSource, MessageListTable.class, true);
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                Log.e(TAG, DataBaseHelper.class.getName() + " 数据库更新失败 Unable to upgrade database from version " + oldVersion + " to new "
                        + newVersion, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the message DAO on the first call, while the runtime-exception DAO is fetched again
     * on every call.
     */
    public synchronized Dao<MessageListTable, Integer> getMessageListDao() throws SQLException{
        if (mMessageDao == null) {
            mMessageDao = getDao(MessageListTable.class);
        }
        mRuntimeExceptionDao = getRuntimeExceptionDao(MessageListTable.class);
        return mMessageDao;
    }

    /**
     * wiki 节目预约的时候用
     */
    public synchronized Dao<DetailsProgrammeTable, Integer> getDetailsProgrammeDao() throws SQLException {
        // Same lazy caching as the other getters; the synchronized modifier keeps two threads from
        // both seeing null and fetching twice.
        if (mDetailsProgramDao == null) {
            mDetailsProgramDao = getDao(DetailsProgrammeTable.class);
        }
        return mDetailsProgramDao;
    }

    public synchronized Dao<DetailsHistoryTable, Integer> getDetailsHistoryDao() throws SQLException {
        if (mDetailsHistoryDao == null) {
            mDetailsHistoryDao = getDao(DetailsHistoryTable.class);
        }
        return mDetailsHistoryDao;
    }

    public synchronized Dao<HomePageAdTable, Integer> getHomePageAdDao() throws SQLException {
        if (mHomePageAdDao == null) {
            mHomePageAdDao = super.getDao(HomePageAdTable.class);
        }
        return mHomePageAdDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // With the cached DAOs set to null, the next getter call fetches a new DAO through getDao
        // after the helper is closed.
        mDetailsHistoryDao = null;
        mDetailsProgramDao = null;
        mHomePageAdDao = null;
        mMessageDao = null;
        mRuntimeExceptionDao = null;
        super.close();
    }

}
