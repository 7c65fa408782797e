package app.io;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small stream helpers for the download layer.
 */
public class StreamUtils {

    /** The stream itself when it is already buffered, otherwise a buffered wrapper around it. */
    public static InputStream toBuffered(InputStream in) {
        return in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
    }

    /** Closes the given object, ignoring null and any error from close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
