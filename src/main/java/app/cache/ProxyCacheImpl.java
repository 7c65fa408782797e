/*
 * Serves reads of one media source from a local file and fetches missing bytes over HTTP first.
 * read gets the length, checks the in-memory range map, fetches a piece when bytes are missing,
 * and then reads them from the shared RandomAccessFile. fetch writes the piece, merges its range,
 * and renames the temp file once a single range covers the whole source. All public methods are
 * synchronized, so the file handle and the map are used by one thread at a time.
 */
package app.cache;

import android.content.Context;

import app.files.FileUtils;
import app.source.MediaSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fetches a source over HTTP in ranged pieces and keeps them in the app's cache directory, in the
 * ".temp" file while pieces are missing and under the source id once every byte is there. The
 * temp file is sized to the whole source at once, so its length is the source's length.
 */
public class ProxyCacheImpl implements ProxyCache {
    /**
     * Fewest bytes one fetch asks for, so small reads do not each cost a request.
     */
    private static final int PIECE_SIZE = 64 * 1024;
    private static final int TIMEOUT = 15000;

    private final MediaSource source;
    private final String storagePath;
    private final String fileName;
    /**
     * Byte ranges [start, end) of the temp file fetched by this cache, keyed by start.
     */
    private final TreeMap<Long, Long> fetched = new TreeMap<>();
    private long contentLength = -1;
    /** Whether the finished file is there, so reads need no fetch. */
    private boolean complete;
    private RandomAccessFile file;

    public ProxyCacheImpl(Context context, MediaSource source) {
        this.source = source;
        this.storagePath = new File(context.getCacheDir(), "media").getPath();
        this.fileName = source.getId();
        // A finished file left by an earlier instance sends all reads straight to disk. The range
        // map always starts empty, so a leftover temp file is fetched again.
        this.complete = FileUtils.resolveFile(storagePath, fileName).exists();
    }

    @Override
    public synchronized long getContentLength() throws IOException {
        if (contentLength < 0) {
            // A positive length from FileUtils is kept. Otherwise a HEAD request asks the server.
            // If the server sends no length, getContentLengthLong gives -1, so contentLength stays
            // negative, read reports the end at once, and the next call asks again.
            long length = FileUtils.getFileLength(storagePath, fileName);
            if (length > 0) {
                contentLength = length;
            } else {
                HttpURLConnection connection = open();
                connection.setRequestMethod("HEAD");
                try {
                    contentLength = connection.getContentLengthLong();
                } finally {
                    connection.disconnect();
                }
            }
        }
        return contentLength;
    }

    @Override
    public synchronized int read(long position, byte[] buffer, int offset, int size) throws IOException {
        long length = getContentLength();
        if (position >= length) {
            return -1;
        }
        // Clamped to the bytes left: with length 100000, position 90000 and size 16384, count is
        // 10000.
        int count = (int) Math.min(size, length - position);
        if (!complete && !isFetched(position, position + count)) {
            // Fetches at least PIECE_SIZE bytes but never past the end. Position 0 and count 8192
            // on a 1000000-byte source fetch [0, 65536); the case above fetches [90000, 100000).
            fetch(position, Math.min(length, position + Math.max(count, PIECE_SIZE)));
        }
        RandomAccessFile f = openFile();
        f.seek(position);
        f.readFully(buffer, offset, count);
        return count;
    }

    @Override
    public synchronized void release() {
        closeFile();
    }

    private boolean isFetched(long start, long end) {
        // Only the range that starts at or before start is checked. This is enough because
        // addRange keeps the ranges merged, so no two of them overlap or touch.
        Map.Entry<Long, Long> range = fetched.floorEntry(start);
        return range != null && range.getValue() >= end;
    }

    private void fetch(long start, long end) throws IOException {
        HttpURLConnection connection = open();
        // The Range header's end is inclusive, hence end - 1.
        connection.setRequestProperty("Range", "bytes=" + start + "-" + (end - 1));
        byte[] piece = new byte[(int) (end - start)];
        try (InputStream in = connection.getInputStream()) {
            int n = 0;
            while (n < piece.length) {
                int r = in.read(piece, n, piece.length - n);
                if (r < 0) {
                    // A short body fails the fetch before anything is written, so the range is not
                    // recorded and a later read tries it again.
                    throw new IOException("source ended at " + (start + n));
                }
                n += r;
            }
        } finally {
            connection.disconnect();
        }
        FileUtils.writeAt(openFile(), piece, (int) start, piece.length, fileName);
        addRange(start, end);
        // True only once the merged ranges have become the single range [0, contentLength).
        if (isFetched(0, contentLength)) {
            // The temp file is closed before the rename, so the next openFile opens the finished
            // file read-only. If renameTo fails, complete stays false and the temp file is opened
            // again.
            closeFile();
            complete = FileUtils.resolveTempFile(storagePath, fileName).renameTo(FileUtils.resolveFile(storagePath, fileName));
        }
    }

    private void addRange(long start, long end) {
        Map.Entry<Long, Long> before = fetched.floorEntry(start);
        // Merges with the previous range when the two overlap or touch. With {0→65536,
        // 131072→196608}, adding [65536, 131072) widens start to 0, then the loop absorbs both
        // entries and leaves {0→196608}.
        if (before != null && before.getValue() >= start) {
            start = before.getKey();
            end = Math.max(end, before.getValue());
        }
        Map.Entry<Long, Long> next;
        while ((next = fetched.ceilingEntry(start)) != null && next.getKey() <= end) {
            end = Math.max(end, next.getValue());
            fetched.remove(next.getKey());
        }
        fetched.put(start, end);
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(source.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * The finished file once complete, otherwise the temp file, sized to the source.
     */
    private RandomAccessFile openFile() throws IOException {
        if (file == null) {
            if (complete) {
                file = new RandomAccessFile(FileUtils.resolveFile(storagePath, fileName), "r");
            } else {
                file = new RandomAccessFile(FileUtils.resolveTempFile(storagePath, fileName), "rw");
                // The temp file is sized from contentLength, so getContentLength must have run
                // first, as read ensures.
                file.setLength(contentLength);
            }
        }
        return file;
    }

    private void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
            }
            // Cleared so the next openFile reopens, choosing the file that matches complete.
            file = null;
        }
    }
}
