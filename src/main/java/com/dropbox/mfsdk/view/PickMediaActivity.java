/*
 * Lets the user pick one media item from a four-column grid and returns its Uri as the activity
 * result. onCreate shows a progress dialog, starts loader 1 (a MediaLoader that yields FileInfo
 * records) and builds the views. onLoadFinished stores the list, hands it to the adapter and
 * dismisses the dialog. A tap toggles an item's finished flag, which serves as its selection mark,
 * and clears the previously tapped position the adapter reports. selectedUri and the confirm
 * button's visibility follow the current mark. Confirming returns RESULT_OK with the Uri, or shows
 * a toast when nothing is chosen.
 */
package com.dropbox.mfsdk.view;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FileInfo;

import loader.MediaLoader;

import com.dropbox.mfsdk.utils.AndroidUtil;

import app.util.Logger;

import java.util.List;

public class PickMediaActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<FileInfo>> {

    private MediaPickAdapter adapter;
    private List<FileInfo> items;
    private Button confirmButton;
    /**
     * Null means nothing is chosen. Only the item click listener changes it, and confirmSelection
     * reads it.
     */
    private Uri selectedUri;

    private ProgressDialog progressDialog;

    /**
     * Must run after setContentView because every view is found by resource name. The back button
     * finishes without calling setResult, so the caller sees RESULT_CANCELED.
     */
    private void initViews() {
        findViewById(getResources().getIdentifier("back", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton = findViewById(getResources().getIdentifier("btn_confirm", "id", getPackageName()));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        RecyclerView recyclerView = findViewById(getResources().getIdentifier("mf_recycler", "id", getPackageName()));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Each cell gets a quarter of the screen width to match the four grid columns; for
        // example, 1080 px gives 270 px cells.
        adapter = new MediaPickAdapter(this, displayMetrics.widthPixels / 4, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * As a field initializer this listener exists before onCreate calls initViews, so the adapter
     * never receives null.
     */
    private MediaPickAdapter.OnItemClickListener itemClickListener = new MediaPickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, int prePosition, Uri uri) {
            // Tapping the marked item again unmarks it and clears the choice. For example, tapping
            // 3 and then 3 again leaves selectedUri null and hides the confirm button.
            if (items.get(position).isFinished()) {
                items.get(position).setFinished(false);
                selectedUri = null;
            } else {
                items.get(position).setFinished(true);
                selectedUri = uri;
                clearPreviousSelection(position, prePosition);
            }
            Logger.info("PickMedia", "chosen:" + selectedUri);
            if (selectedUri == null) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * prePosition -1 means there was no earlier tap, and an equal position is the item just
     * toggled. In both cases nothing else needs unmarking.
     */
    private void clearPreviousSelection(int position, int prePosition) {
        if (prePosition != -1) {
            if (position != prePosition) {
                items.get(prePosition).setFinished(false);
                adapter.notifyItemChanged(prePosition);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On this request code with RESULT_OK, the current selectedUri is returned the same way
        // the confirm button returns it.
        if (requestCode == 9002 && resultCode == RESULT_OK) {
            Logger.info("PickMedia", "chosen:" + selectedUri);
            confirmSelection();
        }
    }

    private void confirmSelection() {
        if (selectedUri != null) {
            Intent intent = new Intent();
            intent.setData(selectedUri);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, AndroidUtil.getStringResource(this, "mf_media_pick_alert"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("activity_pick_media", "layout", getPackageName()));
        // The dialog stays up until onLoadFinished dismisses it once the first list arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        getLoaderManager().initLoader(1, null, this);
        initViews();
    }

    @NonNull
    @Override
    public MediaLoader onCreateLoader(int id, @Nullable Bundle args) {
        Logger.debug("PickMediaActivity", "onLoaderReset");
        return new MediaLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<FileInfo>> loader, List<FileInfo> data) {
        Logger.info("PickMediaActivity", "deliverResult  size : " + (data == null ? 0 : data.size()));
        // The list is stored for the click listener, which indexes it by position. data may be
        // null, and the log line counts that as size 0.
        items = data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        Logger.debug("PickMediaActivity", "onLoaderReset");
    }
}
