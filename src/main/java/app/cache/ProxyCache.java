package app.cache;

import java.io.IOException;

/**
 * The bytes of one media source, fetched on demand and kept on disk.
 */
public interface ProxyCache {

    /**
     * The source's size in bytes.
     */
    long getContentLength() throws IOException;

    /**
     * Reads up to size bytes at position into buffer from offset; returns the count, or -1 at the end.
     */
    int read(long position, byte[] buffer, int offset, int size) throws IOException;

    void release();
}
