package app.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The HTTP connection a response stream comes from. Closing it disconnects, which also ends a read
 * still running on another thread.
 */
public class ResponseSource implements Closeable {

    private final HttpURLConnection connection;

    public ResponseSource(HttpURLConnection connection) {
        this.connection = connection;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    /**
     * The body stream: the error stream for a status of 400 or more (null when there is no body).
     */
    public InputStream openStream() throws IOException {
        return connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
