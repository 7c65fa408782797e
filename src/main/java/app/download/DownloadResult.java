/*
 * Holds the outcome of one download: the HTTP request, its response source, the body stream and
 * any exception. Closing it releases both the stream and the source.
 */
package app.download;

import app.io.StreamUtils;
import http.HttpRequest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class DownloadResult implements Closeable {

    private ResponseSource source;

    private HttpRequest<?> request;

    private InputStream stream;

    private Exception error;

    public DownloadResult(ResponseSource source, HttpRequest<?> request, InputStream stream,
            Exception error) {
        this.source = source;
        this.request = request;
        this.stream = stream;
        this.error = error;
    }

    @Override
    public void close() throws IOException {
        // The body stream is closed before the source it came from.
        StreamUtils.closeQuietly(stream);
        StreamUtils.closeQuietly(source);
    }

    public Exception getError() {
        return error;
    }

    public HttpRequest<?> getRequest() {
        return request;
    }

    public InputStream getStream() {
        return stream;
    }

}
