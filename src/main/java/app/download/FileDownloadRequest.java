/*
 * Download request backed by a local file. Its length is the file's size at the moment it is asked
 * for, and each call to openStream opens a new FileInputStream.
 */
package app.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloadRequest extends DownloadRequest {

    private File file;

    public FileDownloadRequest(File file) {
        // Passing a null file here throws NullPointerException from getName before the other
        // constructor's null check runs.
        this(file, file.getName(), null);
    }

    public FileDownloadRequest(File file, String fileName, String mimeType) {
        super(fileName, mimeType);
        if (file == null) {
            throw new IllegalArgumentException("File is null: " + fileName);
        }
        // Existence is checked only at construction. If the file is deleted later, openStream
        // fails and writeTo reports it through postError.
        if (!file.exists()) {
            throw new IllegalArgumentException("File not found: " + fileName);
        }
        this.file = file;
    }

    @Override
    public long computeLength() {
        return file.length();
    }

    @Override
    protected InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }
}
