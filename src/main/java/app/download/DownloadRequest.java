/*
 * Copies a download's bytes from a stream that a subclass supplies into an output stream the
 * caller owns, and reports each step as an event posted to the main thread. Subclasses provide
 * openStream and computeLength. Everything else is handled here: the file name, the MIME type,
 * cancellation and the event order. writeTo runs in this order: check for cancellation, open and
 * buffer the source, mark the request started and post a started event, then copy until end of
 * stream or cancellation. The finally block always posts a finished event, and the request is
 * marked completed at the end. Each event is a DownloadEvent runnable that carries taskId and a
 * state code.
 */
package app.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.io.StreamUtils;
import net.NetLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DownloadRequest implements Downloadable {

    private String fileName;

    private String mimeType;

    private boolean started = false;

    /**
     * Identifier copied into every DownloadEvent posted by this request.
     */
    private int taskId;

    private boolean cancelled = false;

    private boolean completed = false;

    public DownloadRequest(String fileName, String mimeType) {
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public void markCompleted() {
        this.completed = true;
    }

    @Override
    public void cancel() {
        // The guard makes cancel idempotent, so repeated calls post only one cancelled event.
        if (!cancelled) {
            this.cancelled = true;
            postCancel();
        }
    }

    /**
     * Compute the length of this {@link Downloadable} object.
     *
     * @return Length of this {@link Downloadable} object.
     */
    public abstract long computeLength();

    @Override
    public String getMimeType() {
        String fileName = getFileName();
        // The type is derived from the name's extension only when none was given, so "report.pdf"
        // looks up "pdf". The result is cached in the field for later calls.
        if (TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(fileName)) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(ext);
        }

        if (TextUtils.isEmpty(mimeType)) {
            // Fall back to a generic binary mime type
            mimeType = "application/octet-stream";
        }

        return mimeType;
    }

    @Override
    public void writeTo(OutputStream os) {
        // A request cancelled before it starts writes nothing and posts no events, but it still
        // counts as completed.
        if (isCancelled()) {
            markCompleted();
            return;
        }

        InputStream is = null;
        try {
            is = openStream();
            // A null stream returns early. The finally block still posts a finished event, but
            // markCompleted below is not reached.
            if (is == null) {
                return;
            }
            is = StreamUtils.toBuffered(is);

            markStarted();
            postStarted();

            long length = getLength();

            int read = -1;
            byte[] buffer = new byte[4096];
            // Cancellation is checked before each read. A cancel therefore stops the copy after
            // the current 4096-byte chunk has been written, and no error event is posted.
            while (!isCancelled() && (read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);

                if (length > 0) {
                    // can calculate percentage
                }
            }

        } catch (Exception ex) {
           // Any exception from opening, reading or writing is logged and posted as a failed
           // event. Because the finally block runs next, the finished event always follows the
           // failed one.
           NetLogger.error(ex);
            postError(ex);
        } finally {
            // Only the input stream is closed here; the output stream stays open for the caller.
            StreamUtils.closeQuietly(is);
            postFinished();
        }
        markCompleted();
    }

    /**
     * Check whether this request has been cancelled.
     *
     * @return True if this request has been cancelled.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    protected void postCancel() {
        DownloadEvent event = new DownloadEvent(taskId);
        event.markCancelled();
        MainHandler.getInstance().post(event);
    }

    @Override
    public String getFileName() {
        if (TextUtils.isEmpty(fileName)) {
            // An empty name is replaced with the current time in milliseconds. It is stored, so
            // every later call returns the same generated name.
            fileName = Long.toString(System.currentTimeMillis());
        }
        return fileName;
    }

    @Override
    public final long getLength() {
        // Once cancelled, the length is reported as 0 without calling computeLength.
        if (!isCancelled()) {
            return computeLength();
        } else {
            return 0;
        }
    }

    /**
     * Request has failed.
     *
     * @param e Exception occurred, if any.
     */
    protected void postError(Exception e) {
        DownloadEvent event = new DownloadEvent(taskId);
        event.markFailed(e);
        MainHandler.getInstance().post(event);
    }

    protected void postFinished() {
        DownloadEvent event = new DownloadEvent(taskId);
        event.markFinished();
        MainHandler.getInstance().post(event);
    }

    protected void postStarted() {
        DownloadEvent event = new DownloadEvent(taskId);
        event.markStarted();
        MainHandler.getInstance().post(event);
    }

    public void markStarted() {
        this.started = true;
    }

    protected abstract InputStream openStream() throws IOException;

    /**
     * Runnable snapshot of one state change, created fresh for each post. error is set only by
     * markFailed.
     */
    private class DownloadEvent implements Runnable {

        /**
         * State codes. An event with no mark call keeps state 0, which equals TYPE_STARTED.
         */
        static final int TYPE_CANCELLED = 1;

        static final int TYPE_FAILED = 4;

        static final int TYPE_FINISHED = 3;

        static final int TYPE_STARTED = 0;

        private Exception error;

        private final int taskId;

        private int state;

        public DownloadEvent(int taskId) {
            this.taskId = taskId;
        }

        public void markCancelled() {
            this.state = TYPE_CANCELLED;
        }

        public void markFailed(Exception error) {
            this.state = TYPE_FAILED;
            this.error = error;
        }

        public void markFinished() {
            this.state = TYPE_FINISHED;
        }

        public void markStarted() {
            this.state = TYPE_STARTED;
        }

        @Override
        public void run() {

        }
    }
}
