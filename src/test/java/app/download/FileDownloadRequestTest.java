package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadRequestTest {

    @Test
    public void writesGuessesMimeTypeAndStopsOnCancel() throws Exception {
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
        assertEquals("application/octet-stream", new FileDownloadRequest(file, "data.zzz", null).getMimeType());

        // cancelled after the first chunk: the copy stops there
        FileDownloadRequest cancelled = new FileDownloadRequest(file);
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
}
