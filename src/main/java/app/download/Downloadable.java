package app.download;

import java.io.OutputStream;

import app.queue.Cancelable;

/**
 * A data source that can be written to a stream and cancelled.
 */
public interface Downloadable extends Cancelable {

    String getMimeType();

    /**
     * Get the length of the data that will written by calling {@link #writeTo(OutputStream)}.
     *
     * @return Length of the data that will written by calling {@link #writeTo(OutputStream)}.
     */
    long getLength();

    /**
     * Writes this {@link Downloadable} to the specified {@link OutputStream}.
     *
     * @param os {@link OutputStream} to write this {@link Downloadable} to.
     */
    void writeTo(OutputStream os);
    
    /**
     * Name given to the written data. DownloadRequest also uses it to guess the MIME type.
     */
    String getFileName();
}
