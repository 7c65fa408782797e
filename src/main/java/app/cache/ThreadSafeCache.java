/*
 * Gives a key-value cache over SqliteCacheStore in which a single lock makes put and get run one
 * at a time across threads. The flag set by setEnabled turns both into no-ops: while it is off,
 * put stores nothing and get returns null.
 */
package app.cache;

import android.content.Context;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadSafeCache implements storage.Cache<CacheEntry> {

    private db.BaseDao<CacheEntry> store;
    private Lock lock = new ReentrantLock();
    private boolean enabled = true;

    public ThreadSafeCache(Context context) {
        store = new SqliteCacheStore(context);
    }

    @Override
    public CacheEntry put(String key, CacheEntry entry){
        lock.lock();
        try {
            if (enabled){
                // The key argument overrides whatever key the entry carried. The store's result is
                // not checked, so the same entry is returned either way.
                entry.setKey(key);
                store.insertEntry(entry);
            }
        } finally {
            lock.unlock();
        }
        return entry;
    }


    @Override
    public CacheEntry get(String key) {
        lock.lock();
        CacheEntry entry = null;
        try {
            if (enabled){
                db.Where filter = new db.Where("key", db.Where.Operator.EQUAL,key);
                List<CacheEntry> entries = store.find(filter.build(), null, null, null);
                // Only the first matching row is used; with no match the method returns null.
                if (entries.size() > 0){
                    entry = entries.get(0);
                }
            }
        } finally {
            lock.unlock();
        }
        return entry;
    }

    public storage.Cache<CacheEntry> setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
