/*
 * Lists media entries, each a map read through the keys Name, Duration and FullPath, in a
 * RecyclerView. Binding sets the name and loads a thumbnail with Glide from FullPath, using a
 * play-icon placeholder. It shows the duration unless it is "0", and attaches a
 * StartVideoClickListener that gets the listener, the whole list and the row position. The adapter
 * keeps the caller's list object itself rather than a copy.
 */
package app.ui2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evdenor.xnappsalesng.khz.R;

import app.callbacks.MediaListener;
import app.logging.AppLogger;
import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.HashMap;

public final class MediaMenuAdapter extends RecyclerView.Adapter {
    public final ArrayList<HashMap<String, String>> items;
    public final MediaListener listener;
    /**
     * Index 0 is the display name, 1 the duration and 2 the path used for the thumbnail.
     */
    public final String[] itemKeys = new String[]{"Name", "Duration", "FullPath"};
    public final Context context;

    public final class MediaViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView fileNameText;
        public final TextView durationText;
        public final LinearLayout durationLayout;

        public MediaViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.ivMediaVideoImg);
            this.fileNameText = itemView.findViewById(R.id.tvMediaVideoFileName);
            this.durationText = itemView.findViewById(R.id.tvDurationValue);
            this.durationLayout = itemView.findViewById(R.id.llDuration);
        }
    }

    /**
     * The raw list is stored as maps of strings, so an element of another type only fails when it
     * is read during binding.
     */
    public MediaMenuAdapter(FragmentActivity context, ArrayList items, MediaListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.media_video_list_main_adapter, parent, false);
        return new MediaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder h = (MediaViewHolder) holder;
        try {

            h.fileNameText.setText(items.get(position).get(itemKeys[0]));

            String thumbUrl = items.get(position).get(itemKeys[2]);
            BaseRequestOptions<RequestOptions> options = new RequestOptions().placeholder(R.drawable.ic_play);
            RequestManager requestManager = Glide.with(context);
            // A null, empty or scheme-less value such as a bare file path fails
            // URLUtil.isValidUrl. Such a row loads a null model, so Glide shows the play
            // placeholder instead of an image.
            RequestBuilder requestBuilder = (thumbUrl == null || TextUtils.isEmpty(thumbUrl) || !URLUtil.isValidUrl(thumbUrl)) ?
                    requestManager
                            .as(Drawable.class)
                            .load((Object) null)
                            .apply(options) :
                    requestManager.load(thumbUrl);
            // Applying the options on both branches means a valid URL also shows the placeholder
            // while it loads.
            requestBuilder.apply(options)
                    .into(h.thumbnail);

            // INVISIBLE keeps the duration area's space so rows stay aligned. If the Duration key
            // is absent, equals is called on null and throws. The catch then logs it, and this row
            // gets no click listener.
            if (items.get(position).get(itemKeys[1]).equals("0")) {
                h.durationLayout.setVisibility(View.INVISIBLE);
            } else {
                h.durationLayout.setVisibility(View.VISIBLE);
                h.durationText.setText(items.get(position).get(itemKeys[1]));
            }
            // Set on every bind because the listener captures the position.
            View.OnClickListener clickListener = new StartVideoClickListener(listener, items, position);
            h.itemView.setOnClickListener(clickListener);
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "MediaMenuActivity", true);
        }
    }
}
