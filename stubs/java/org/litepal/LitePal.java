// Stand-in for LitePal (org.litepal), the SQLite object store: holds the application context and
// the database file "litepal.db" in which DataSupport keeps its rows.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    /**
     * Must be called once, from Application.onCreate, before any model is used.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Tables are made by DataSupport as models are first used, one per model class.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            if (sContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            sHelper = new SQLiteOpenHelper(sContext, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
