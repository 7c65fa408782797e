/*
 * Checks that CachingMediaDataSource serves byte ranges from an HTTP source, keeps them, and
 * serves them again from its cache once the server is stopped. A local JDK HttpServer answers HEAD
 * with the full size and ranged GETs with 206 and the requested bytes. It counts GETs so the test
 * can tell how many reads went to the network. FileUtils.writeAt must also report an IOException
 * when the file is closed.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.files.FileUtils;

import app.source.MediaSource;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CachingMediaDataSourceTest {

    @Test
    public void readsRangesOverHttpThenFromTheCacheFile() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // i * 7 cut to a byte gives varied content, so a read from the wrong offset shows up
            // in the array comparison.
            data[i] = (byte) (i * 7);
        }
        AtomicInteger gets = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip", exchange -> {
            int from = 0, to = data.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                // Parses "bytes=from-to" by skipping the six-character prefix; both ends must be
                // present.
                String[] r = range.substring(6).split("-");
                from = Integer.parseInt(r[0]);
                to = Integer.parseInt(r[1]);
            }
            // Content-Length is set for HEAD too, where length -1 sends no body, so the size of
            // 3000 is known from HEAD alone.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                gets.incrementAndGet();
                exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data, from, to - from + 1);
                }
            }
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip";
        byte[] buf = new byte[100];
        try {
            CachingMediaDataSource first = CachingMediaDataSource.create(RuntimeEnvironment.getApplication(), new MediaSource("clip", url));
            assertEquals(3000, first.getSize());
            assertEquals(100, first.readAt(1000, buf, 0, 100));
            assertArrayEquals(Arrays.copyOfRange(data, 1000, 1100), buf);
            // Asking for 100 bytes at 2950 returns only the 50 before the end, written from offset
            // 10 of buf.
            assertEquals(50, first.readAt(2950, buf, 10, 100));
            assertArrayEquals(Arrays.copyOfRange(data, 2950, 3000), Arrays.copyOfRange(buf, 10, 60));
            assertEquals(100, first.readAt(0, buf, 0, 100));
            assertArrayEquals(Arrays.copyOfRange(data, 0, 100), buf);
            // Reading at the size itself must return -1.
            assertEquals(-1, first.readAt(3000, buf, 0, 100));
            // Three reads that returned data needed only two GETs.
            assertEquals(2, gets.get());
            first.close();
        } finally {
            server.stop(0);
        }
        // The server is stopped, so the size and bytes 500 to 600 must come from what the first
        // source cached under "clip". Those bytes were never read directly, so the earlier GETs
        // fetched more than was asked.
        CachingMediaDataSource second = CachingMediaDataSource.create(RuntimeEnvironment.getApplication(), new MediaSource("clip", url));
        assertEquals(3000, second.getSize());
        assertEquals(100, second.readAt(500, buf, 0, 100));
        assertArrayEquals(Arrays.copyOfRange(data, 500, 600), buf);
        second.close();

        RandomAccessFile closed = new RandomAccessFile(File.createTempFile("clip", ".temp"), "rw");
        closed.close();
        // Writing to a closed RandomAccessFile must surface as an IOException, not be swallowed.
        assertThrows(IOException.class, () -> FileUtils.writeAt(closed, buf, 0, 10, "clip"));
    }
}
