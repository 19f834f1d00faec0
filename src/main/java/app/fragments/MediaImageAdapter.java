/*
 * Shows rows of a file name and a thumbnail from a list of string maps. The name and image path
 * come from the "Name" and "FullPath" keys held in columnNames. onCreateViewHolder inflates each
 * row and onBindViewHolder fills it. A path that is a valid URL is loaded through Glide with a
 * placeholder, and anything else is decoded from local storage. A tap on the row goes to the click
 * listener together with the bound position.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.khz.R;
import app.imaging.ImageOptions;
import app.image.ImageOptionsBase;
import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;
import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.HashMap;

public final class MediaImageAdapter extends RecyclerView.Adapter {
    public final DocumentActionListener clickListener;
    public final ArrayList<HashMap<String, String>> items;
    public final Context context;
    /**
     * Index 0 is the key of the shown name and index 1 the key of the image path in each item map;
     * a key missing from a map reads as null.
     */
    public final String[] columnNames = {"Name", "FullPath"};

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        public final TextView fileName;
        public final ImageView thumbnail;

        public ImageViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.ivMediaImagePrev);
            this.fileName = view.findViewById(R.id.tvMediaImageFileName);
        }
    }

    public MediaImageAdapter(FragmentActivity context, MediaClickListener mediaClickListener, ArrayList items) {
        this.context = context;
        this.items = items;
        this.clickListener = mediaClickListener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ImageViewHolder instances.
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        try {
            imageViewHolder.fileName.setText(this.items.get(position).get(this.columnNames[0]));
            String imageSource = this.items.get(position).get(this.columnNames[1]);
            // Anything empty or not a valid URL is treated as a local path and decoded
            // down-sampled to 120 by 80. A null bitmap clears the thumbnail.
            if (TextUtils.isEmpty(imageSource) || !URLUtil.isValidUrl(imageSource)) {
                // Cancels any Glide load still pending for this recycled view, so a URL image
                // requested for an earlier row cannot replace the local bitmap set below.
                Glide.with(this.context).clear(imageViewHolder.thumbnail);
                Bitmap bitmapDecodeSampledBitmap = CommonUtils.decodeSampledBitmap(this.items.get(position).get(this.columnNames[1]), 120, 80);
                if (bitmapDecodeSampledBitmap != null) {
                    imageViewHolder.thumbnail.setImageBitmap(bitmapDecodeSampledBitmap);
                } else {
                    imageViewHolder.thumbnail.setImageDrawable(null);
                }
            } else {
                ImageOptionsBase<ImageOptions> imageOptions = new ImageOptions();
                imageOptions.placeholder(R.drawable.category_default);
                Glide.with(this.context).load(imageSource).apply(imageOptions).into(imageViewHolder.thumbnail);
            }
            // The position is captured when the row is bound, not read at tap time, so a new
            // listener is attached on every bind.
            imageViewHolder.itemView.setOnClickListener(new PositionClickListener(this.clickListener, position));
        } catch (Exception e) {
            // A failure leaves the row partly filled; it is logged and the binding of other rows
            // goes on.
            AppLogger.logException("onBindViewHolder", e, "MediaMenuActivity", true);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(ViewInflater.inflate(parent, R.layout.media_images_list_main_adapter, parent, false));
    }
}
