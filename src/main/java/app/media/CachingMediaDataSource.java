/*
 * Adapts a ProxyCacheImpl to Android's MediaDataSource so a player reads a MediaSource through the
 * cache. Instances built by create stay in a static map keyed by source ID until closed. The
 * constructor alone does not register them.
 */
package app.media;

import app.cache.ProxyCache;
import app.cache.ProxyCacheImpl;

import android.content.Context;
import android.media.MediaDataSource;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import app.source.MediaSource;

public class CachingMediaDataSource extends MediaDataSource {
    public static final ConcurrentHashMap<String, CachingMediaDataSource> instances = new ConcurrentHashMap<>();
    private final Context context;
    private final MediaSource source;
    private final ProxyCache cache;
    /**
     * Integer.MIN_VALUE marks the size as not yet fetched.
     */
    private long cachedSize = Integer.MIN_VALUE;

    public CachingMediaDataSource(Context context, MediaSource source) {
        this.context = context;
        this.source = source;
        this.cache = new ProxyCacheImpl(context, source);
    }

    /**
     * A second create with the same ID replaces the map entry without closing the older instance.
     */
    public static CachingMediaDataSource create(Context context, MediaSource source) {
        CachingMediaDataSource instance = new CachingMediaDataSource(context, source);
        instances.put(source.getId(), instance);
        return instance;
    }

    @Override
    public void close() throws IOException {
        if (cache != null) {
            cache.release();
        }
        // The two-argument remove deletes the entry only if it still maps to this instance, so a
        // replaced instance cannot unregister its successor.
        instances.remove(source.getId(), this);
    }

    public MediaSource getSource() {
        return source;
    }

    @Override
    public long getSize() throws IOException {
        if (cachedSize == Integer.MIN_VALUE) {
            // This -1 is not cached, so the next call tries again.
            if (context == null || TextUtils.isEmpty(source.getUrl())) {
                return -1;
            }
            cachedSize = cache.getContentLength();
        }
        return cachedSize;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        return cache.read(position, buffer, offset, size);
    }
}
