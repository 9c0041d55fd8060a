/*
 * Keeps a status per download url in the SQLite table download_info of download.db. Since url is
 * the primary key, each url has at most one row. All instances share one static helper, and every
 * call works on the database from the calling thread.
 */
package tv.huan.unity.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 记录每个下载地址的状态（与 APK.status 同义：1 下载中，2 已下载，3 已暂停），没有记录时为 0
 */
public class DownloadDao {

    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_info";

    private static DBHelper sHelper;

    /**
     * The class lock makes concurrent first constructions create only one helper, which is built
     * on the application context.
     */
    public DownloadDao(Context context) {
        synchronized (DownloadDao.class) {
            if (sHelper == null) {
                sHelper = new DBHelper(context.getApplicationContext());
            }
        }
    }

    /**
     * A url with no row gives 0, and the cursor is closed in finally even when reading fails.
     */
    public int getStatusByUrl(String url) {
        Cursor cursor = sHelper.getReadableDatabase().query(TABLE, new String[]{"status"},
                "url = ?", new String[]{url}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 保存或更新某个地址的状态
     */
    public void saveStatus(String url, int status) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("status", status);
        // replace works as INSERT OR REPLACE, so saving 1 and then 3 for one url leaves a single
        // row holding 3.
        sHelper.getWritableDatabase().replace(TABLE, null, values);
    }

    public void deleteByUrl(String url) {
        sHelper.getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }

    /**
     * 清空全部下载记录
     */
    public void deleteTable() {
        sHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, status INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
