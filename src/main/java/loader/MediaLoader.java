/*
 * Queries MediaStore's external images on the loader's background thread. Each row becomes a
 * FileInfo with its content Uri, name, size and modification time in milliseconds. The results
 * come sorted with the most recently modified first.
 */
package loader;

import android.content.AsyncTaskLoader;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the device's images from MediaStore, newest first.
 */
public class MediaLoader extends AsyncTaskLoader<List<FileInfo>> {

    /**
     * Column order matters: loadInBackground reads the values by index 0 to 3 in this order.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    public MediaLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Starts a new query on every start, with no earlier result delivered first.
        forceLoad();
    }

    @Override
    public List<FileInfo> loadInBackground() {
        List<FileInfo> items = new ArrayList<>();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContext().getContentResolver().query(contentUri, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            // A null cursor yields an empty list rather than null.
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                FileInfo info = new FileInfo();
                // The row id is appended to the collection Uri, so id 42 gives
                // EXTERNAL_CONTENT_URI followed by /42.
                info.setUri(ContentUris.withAppendedId(contentUri, cursor.getLong(0)));
                info.setTitle(cursor.getString(1));
                info.setSize(cursor.getLong(2));
                // MediaStore keeps the date in seconds.
                info.setLastModified(cursor.getLong(3) * 1000);
                items.add(info);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return items;
    }
}
