/*
 * Helpers for download storage. They resolve a final file and its ".temp" partner inside a storage
 * directory and create the directory on demand. They also write bytes at a given position of a
 * RandomAccessFile.
 */
package app.files;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

    /**
     * The final file is checked first, then its ".temp" partner. The method returns 0 if neither
     * file exists.
     */
    public static long getFileLength(String path, String fileName) {
        File file = resolveFile(path, fileName);
        if (file.exists()) {
            return file.length();
        }
        file = resolveTempFile(path, fileName);
        if (file.exists()) {
            return file.length();
        }
        return 0L;
    }

    public static void writeAt(RandomAccessFile file, byte[] bytes, int offset, int length, String fileName) throws IOException {
        // offset is the position in the file, not an index into bytes. The bytes are always taken
        // starting from index 0.
        file.seek(offset);
        file.write(bytes, 0, length);
    }


    public static File resolveFile(String storagePath, String fileName) {
        File dir = new File(storagePath);
        // A plain file at the storage path is deleted so a directory with that name can be created
        // there.
        if (dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static File resolveTempFile(String storagePath, String fileName) {
        File dir = new File(storagePath);
        if (dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName + ".temp");
    }
}
