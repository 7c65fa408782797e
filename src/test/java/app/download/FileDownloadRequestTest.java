/*
 * Checks FileDownloadRequest and DownloadResult. FileDownloadRequest copies a file to a stream,
 * reports its length and picks a MIME type from a file name. Closing a DownloadResult must close
 * its body stream and disconnect its connection.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadRequestTest {

    @Test
    public void writesGuessesMimeTypeAndStopsOnCancel() throws Exception {
        // 10000 bytes span more than two 4096-byte chunks, so a stop after the first chunk is
        // visible.
        byte[] bytes = new byte[10000];
        Arrays.fill(bytes, (byte) 7);
        File file = File.createTempFile("picture", ".png");
        Files.write(file.toPath(), bytes);

        FileDownloadRequest request = new FileDownloadRequest(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request.writeTo(out);
        assertArrayEquals(bytes, out.toByteArray());
        assertEquals(10000, request.getLength());
        assertEquals("image/png", request.getMimeType());
        // The name passed here, with an unknown extension, decides the type instead of the file's
        // own .png, and it falls back to application/octet-stream.
        assertEquals("application/octet-stream", new FileDownloadRequest(file, "data.zzz", null).getMimeType());

        // cancelled after the first chunk: the copy stops there
        FileDownloadRequest cancelled = new FileDownloadRequest(file);
        // Cancels from inside the first write, so writeTo sees the flag before the next chunk.
        // Then 4096 bytes have arrived and getLength reads 0.
        ByteArrayOutputStream partial = new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                cancelled.cancel();
            }
        };
        cancelled.writeTo(partial);
        assertEquals(4096, partial.size());
        assertEquals(0, cancelled.getLength());
    }

    @Test
    public void closingAResultClosesItsStreamAndDisconnects() throws Exception {
        boolean[] closed = new boolean[2];
        // A minimal connection that only records disconnect; connect does nothing, so no socket is
        // opened.
        HttpURLConnection connection = new HttpURLConnection(new URL("http://127.0.0.1/")) {
            public void disconnect() { closed[1] = true; }
            public boolean usingProxy() { return false; }
            public void connect() { }
        };
        ByteArrayInputStream stream = new ByteArrayInputStream(new byte[1]) {
            public void close() { closed[0] = true; }
        };
        // Passing null for the other two arguments is enough for close to reach both the stream
        // and the connection.
        new DownloadResult(new ResponseSource(connection), null, stream, null).close();
        assertTrue(closed[0] && closed[1]);
    }
}
