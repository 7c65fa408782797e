/*
 * Mutable description of a file: title, path, size, duration, progress, modification time, an
 * Android Uri, a finished flag and an int status. Unlike AccountEntry or OrderCache it does not
 * implement Serializable. No setter checks its input.
 */
package app.model;

import android.net.Uri;

public class FileInfo {

    private String title;

    /**
     * path and lastModified have setters but no getters, so they can be written but never read
     * back through this class.
     */
    private String path;
    private long size;
    private long duration;
    /**
     * progress is a plain int with no range check; any bounds are up to the caller.
     */
    private int progress;

    private long lastModified;

    private Uri uri;
    private boolean finished;
    /**
     * status is a raw int with no named values defined here.
     */
    private int status;

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public int getProgress() {
        return progress;
    }

    public Uri getUri() {
        return uri;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
