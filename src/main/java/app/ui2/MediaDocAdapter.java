/*
 * Lists documents in a RecyclerView, one row per map in items, showing each name and a thumbnail
 * and opening the document on click. Each map is read through the keys Name and FullPath. Glide
 * loads the thumbnail from FullPath only when URLUtil accepts that path as a valid URL. An empty
 * path or any other path shows the document icon, which is also the placeholder while a load is
 * running.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evdenor.xnappsalesng.khz.R;

import app.fragments.DocumentOpenListener;
import app.logging.AppLogger;
import app.callbacks.DocumentActionListener;
import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.HashMap;

public final class MediaDocAdapter extends RecyclerView.Adapter<MediaDocAdapter.MediaDocViewHolder> {
    public final ArrayList<HashMap<String, String>> items;
    public final Context context;
    /**
     * Index 0 gives the display name and index 1 the path used for the thumbnail.
     */
    public final String[] keys = {"Name", "FullPath"};
    public final DocumentActionListener listener;

    public MediaDocAdapter(FragmentActivity context, DocumentOpenListener listener,
                           ArrayList items) {
        this.context = context;
        // The list is kept, not copied, so changes to it show up once the adapter is notified.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final MediaDocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.media_doc_list_main_adapter, parent, false);
        return new MediaDocViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(MediaDocViewHolder holder, int position) {
        try {
            holder.fileNameText.setText(items.get(position).get(keys[0]));

            String imagePath = items.get(position).get(keys[1]);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.ic_document);
            // A local path such as /storage/doc.pdf is not a valid URL and falls to the last
            // branch, so only URLs get a real thumbnail.
            if (TextUtils.isEmpty(imagePath)) {
                Glide.with(context).load(R.drawable.ic_document)
                        .apply(requestOptions)
                        .into(holder.thumbnail);
            } else if (URLUtil.isValidUrl(imagePath)) {
                Glide.with(context).load(imagePath)
                        .apply(requestOptions)
                        .into(holder.thumbnail);

            } else {
                Glide.with(context).load(R.drawable.ic_document)
                        .apply(requestOptions)
                        .into(holder.thumbnail);
            }
            // The row click goes to a MediaDocRowClickListener with the listener and the position
            // as bound here.
            holder.itemView.setOnClickListener(new MediaDocRowClickListener(listener, position));
        } catch (Exception ex) {
            AppLogger.logException("onBindViewHolder", ex, "MediaMenuActivity", true);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class MediaDocViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView fileNameText;

        public MediaDocViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivMediaDocImg);
            fileNameText = itemView.findViewById(R.id.tvMediaDocFileName);
        }
    }
}
