/*
 * Checks the media picker against a content provider registered under MediaStore's authority that
 * holds two fixed images. Once the picker's list holds both rows, a confirm with nothing picked
 * must only toast an alert. Picking the second row and confirming must finish with RESULT_OK and
 * that image's content URI.
 */
package com.dropbox.mfsdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickMediaActivityTest {

    /** MediaStore with two images, ids 11 and 12. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // RowBuilder.add by column name keeps only the columns named in the caller's
            // projection, so the provider answers whatever subset PickMediaActivity asks for.
            // Selection, arguments and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (long id = 11; id <= 12; id++) {
                // Row values derive from the id: id 11 gives name 11.jpg, size 1100 and date 11,
                // and id 12 gives 12.jpg, 1200 and 12.
                cursor.newRow().add(MediaStore.Images.Media._ID, id).add(MediaStore.Images.Media.DISPLAY_NAME, id + ".jpg")
                        .add(MediaStore.Images.Media.SIZE, id * 100).add(MediaStore.Images.Media.DATE_MODIFIED, id);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void confirmAlertsUntilAnImageIsPickedThenReturnsItsUri() throws Exception {
        Robolectric.setupContentProvider(Images.class, "media");
        PickMediaActivity activity = Robolectric.buildActivity(PickMediaActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.mf_recycler);
        // The item count can grow only after sleeping and running the main looper. The loop gives
        // up after 100 rounds of 50 ms, about five seconds, and the assert below then fails.
        for (int i = 0; i < 100 && recycler.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, recycler.getAdapter().getItemCount());

        // With nothing picked, confirm only shows the toast and leaves no result.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(activity.getString(R.string.mf_media_pick_alert), ShadowToast.getTextOfLatestToast());

        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(1000, 1000);
        recycler.layout(0, 0, 1000, 1000);
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected URI ends in 12, the id of the second row the provider returns, which is the
        // row clicked at position 1.
        assertEquals(Uri.parse("content://media/external/images/media/12"), shadowOf(activity).getResultIntent().getData());
    }
}
