/*
 * Checks the SQLite-backed cache. Entries must survive across separate ThreadSafeCache instances,
 * a key written twice must keep only the newer entry, and the header, data and expiry columns must
 * be stored in a form that differs from their plain values.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.HttpHeaders;

@RunWith(RobolectricTestRunner.class)
public class ThreadSafeCacheTest {

    @Test
    public void putGetThroughNewInstanceWithRowsEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        // The key holds quotes and an OR clause; the null lookup of "other" below shows that
        // matching still goes by the exact key.
        String key = "k' OR '1'='1";
        new ThreadSafeCache(context).put(key, entry("old", 1L));
        // The second put under the same key must replace the first, leaving one row with the newer
        // data and expiry.
        new ThreadSafeCache(context).put(key, entry("hello", 1234L));

        CacheEntry read = new ThreadSafeCache(context).get(key);
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), read.getData());
        assertEquals(1234L, read.getExpiresAt());
        assertEquals(Collections.singletonList("v1"), read.getHeaders().get("ETag"));
        assertNull(new ThreadSafeCache(context).get("other"));

        SQLiteDatabase db = new CacheDatabaseHelper(context).getReadableDatabase();
        // Reads the table directly through a fresh helper, going around the cache, to inspect the
        // stored columns.
        try (Cursor cursor = db.rawQuery("SELECT head, data, local_expires FROM cache_table", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // No column may show the plain header name, the given data prefix or the plain expiry
            // number.
            assertFalse(cursor.getString(0).contains("ETag"));
            assertFalse(cursor.getString(1).startsWith("aGVsbG8"));
            assertFalse(cursor.getString(2).equals("1234"));
        }
    }

    private static CacheEntry entry(String data, long expiresAt) {
        CacheEntry entry = new CacheEntry();
        HttpHeaders headers = new HttpHeaders();
        headers.put("ETag", Collections.singletonList("v1"));
        entry.setHeaders(headers);
        entry.setData(data.getBytes(StandardCharsets.UTF_8));
        entry.setExpiresAt(expiresAt);
        return entry;
    }
}
