/*
 * Persists CacheEntry objects in an SQLite table, encrypting all written columns except the key. A
 * write turns the body into Base64 text and the expiry into a decimal string, then encrypts those
 * and the header JSON. A read undoes the same steps in reverse order. Both paths get a database
 * handle from the base DAO and close it before returning.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import net.NetLogger;

import java.util.ArrayList;
import java.util.List;

public class SqliteCacheStore extends db.BaseDao<CacheEntry> {

    private String tag = ThreadSafeCache.class.getSimpleName();
    private storage.Encryption cipher = new storage.Encryption(tag);

    public SqliteCacheStore(
            Context context){
        super(new CacheDatabaseHelper(context));
    }

    @Override
    protected String getTableName() {
        return "cache_table";
    }

    private String decryptField(String value) throws Exception {
        return cipher.decrypt(value);
    }

    private String encryptField(String value) throws Exception {
        return cipher.encrypt(value);
    }

    /**
     * Builds one entry per row. An exception from decryption, Base64 or number parsing ends the
     * loop and is logged, so the list holds only the rows read before it, possibly none.
     */
    @Override
    protected List<CacheEntry> queryEntries(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getReader();
        List<CacheEntry> results = new ArrayList<CacheEntry>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            while (!cursor.isClosed() && cursor.moveToNext()){
                CacheEntry entry = new CacheEntry();
                entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                entry.setKey(cursor.getString(cursor.getColumnIndex("key")));
                entry.setHeadersFromString(decryptField(cursor.getString(cursor.getColumnIndex("head"))));
                // Decrypts first and then Base64-decodes, mirroring insertEntry, which encodes and
                // then encrypts.
                entry.setData(Base64.decode(decryptField(cursor.getString(cursor.getColumnIndex("data"))),Base64.DEFAULT));
                entry.setExpiresAt(Long.parseLong(decryptField(cursor.getString(cursor.getColumnIndex("local_expires")))));
                results.add(entry);
            }
        } catch (Exception exception){
            NetLogger.error(exception);
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return results;
    }

    @Override
    public long insertEntry(CacheEntry entry) {
        long id = -1;
        SQLiteDatabase db = getWriter();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The key is written as plain text, which lets ThreadSafeCache.get match it with an
            // equality filter.
            values.put("key", entry.getKey());
            values.put("head",encryptField(entry.getHeadersString()));
            values.put("data",encryptField(Base64.encodeToString(entry.getData(),Base64.DEFAULT)));
            values.put("local_expires",encryptField(Long.toString(entry.getExpiresAt())));
            // Uses replace instead of insert, so a row that clashes with an existing one on a
            // unique constraint overwrites it. Any failure before the commit rolls back and yields
            // -1.
            id = db.replace(getTableName(),null,values);
            db.setTransactionSuccessful();
        } catch (Exception exception){
            id = -1;
        } finally {
            db.endTransaction();
            closeDatabase(db);
        }
        return id;
    }
}
