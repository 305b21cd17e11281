/*
 * Shows attachment thumbnails from local file paths in a RecyclerView and reports a tap to each
 * item's own listener. The constructor copies the given items; binding loads the file at each
 * item's path with Glide, showing a gray placeholder and a fade-in, then adds a ripple to the
 * thumbnail.
 */
package com.renrivik.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrivik.R;
import com.renrivik.model.AttachmentThumbnailItem;
import com.renrivik.util.DrawableUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.FilePreviewViewHolder> {

    private LayoutInflater inflater;
    private List <AttachmentThumbnailItem> items = Collections.emptyList();
    private Context context;

    public ImagePickerAdapter(Context context, List<AttachmentThumbnailItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The adapter keeps its own list, so later additions or removals in the caller's list do
        // not show here.
        this.items = new ArrayList<>(data);
    }

    @Override
    public FilePreviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.file_preview_custom_row, viewGroup, false);
        FilePreviewViewHolder holder = new FilePreviewViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ImagePickerAdapter.FilePreviewViewHolder holder, int position) {
        setUpViewHolder(holder, items.get(position));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.thumbnail.getLayoutParams();
        DrawableUtils.addRipplesToView(context, holder.thumbnail);
    }

    private void setUpViewHolder(ImagePickerAdapter.FilePreviewViewHolder holder, final AttachmentThumbnailItem current) {

        // The path is read as a local file; calling into() on a recycled view points it at the new
        // file instead of the old one.
        File file = new File(current.getPath());
        Glide.with(context)
                .load(file)
                .placeholder(R.color.ash_gray)
                .animate(android.R.anim.fade_in)
                .into(holder.thumbnail);

        // Set on every bind so a recycled thumbnail reports the path of the item it shows now.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item carries its own picker listener, which receives only the file path.
                current.getPickerAttachmentListener().onImagePicked(current.getPath());
            }
        });
    }

    public AttachmentThumbnailItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FilePreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView checked;
        public FilePreviewViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            checked = (ImageView) itemView.findViewById(R.id.checked);
        }
    }
}
