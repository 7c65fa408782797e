/*
 * Gives SQLiteOpenHelper the schema of cache.db: onCreate makes cache_table on first open, and a
 * raised DB_VERSION drops the table and makes it again.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the cache database. cache_table keeps one row per key; head, data and local_expires hold
 * encrypted text.
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cache.db";
    /**
     * Raising this runs onUpgrade, which throws away every cached row instead of migrating it.
     */
    private static final int DB_VERSION = 1;

    public CacheDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is UNIQUE, so a second insert with the same key fails unless the insert asks to
        // replace the row.
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "key TEXT UNIQUE, head TEXT, data TEXT, local_expires TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS cache_table");
        onCreate(db);
    }
}
