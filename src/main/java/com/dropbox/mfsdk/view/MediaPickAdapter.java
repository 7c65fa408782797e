/*
 * Shows images in a RecyclerView grid of fixed square cells. setItems swaps the list and forgets
 * the last click. onBindViewHolder loads each cell's image and sets its checkbox from the
 * FileInfo. A click gives the listener the current position, the previously clicked position and
 * the image Uri, then records the click and rebinds that cell so its checkbox shows any change the
 * listener made.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FileInfo;
import app.resources.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of square image cells for PickMediaActivity. Each cell is checked while its FileInfo is
 * finished; a click reports the cell and the one clicked before it (-1 for none).
 */
public class MediaPickAdapter extends RecyclerView.Adapter<MediaPickAdapter.ViewHolder> {

    private final Context context;
    private final int itemSize;
    private final OnItemClickListener listener;
    private List<FileInfo> items = new ArrayList<>();
    /**
     * Last clicked adapter position; -1 before the first click and after each setItems.
     */
    private int prePosition = -1;

    public MediaPickAdapter(Context context, int itemSize, OnItemClickListener listener) {
        this.context = context;
        this.itemSize = itemSize;
        this.listener = listener;
    }

    public void setItems(List<FileInfo> items) {
        // Null becomes an empty list so getItemCount and onBindViewHolder never see null.
        this.items = items == null ? new ArrayList<FileInfo>() : items;
        prePosition = -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "mf_pick_media_item"), parent, false);
        // Width and height are both itemSize, so every cell is a square of that many pixels.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        FileInfo info = items.get(position);
        holder.image.setImageURI(info.getUri());
        holder.check.setChecked(info.isFinished());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, since items may have
                // moved since then; NO_POSITION means the holder is being removed or awaits
                // layout, so the click is ignored.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                Uri uri = items.get(current).getUri();
                // For clicks on cells 3 then 5 the listener gets (3, -1) then (5, 3), because
                // prePosition is updated only after the call.
                listener.onItemClick(current, prePosition, uri);
                prePosition = current;
                // Only the clicked cell is rebound; the previously clicked cell keeps its checkbox
                // state until something rebinds it.
                notifyItemChanged(current);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ResourceHelper.getViewId(itemView.getContext(), "mf_media_image"));
            check = itemView.findViewById(ResourceHelper.getViewId(itemView.getContext(), "mf_media_check"));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int prePosition, Uri uri);
    }
}
