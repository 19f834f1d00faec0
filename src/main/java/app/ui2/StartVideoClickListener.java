/*
 * Plays the video behind a media list row. It reaches the owning MediaVideoListFragment through
 * the listener and reads the file path from the row's map under the fragment's third column name.
 * It then starts VideoViewActivity from that fragment with mediaType as the request code, so the
 * result returns to the fragment.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import app.logging.AppLogger;
import app.fragments.MediaVideoListFragment;
import com.evdenor.xnappsalesng.activities.VideoViewActivity;
import app.callbacks.MediaListener;
import app.util.DebouncedViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class StartVideoClickListener extends DebouncedViewClickListener {

    public final MediaListener listener;
    public final ArrayList list;
    public final int position;

    public StartVideoClickListener(MediaListener listener,
                                   ArrayList list, int position) {
        this.listener = listener;
        this.list = list;
        this.position = position;
    }

    @Override
    public void handleClick(View view) {
        final ArrayList listUsed = list;
        int viewHolderPosition = position;
        // This cast sits outside both try blocks, so a listener of another type throws uncaught.
        MediaVideoListFragment videoFragment = ((MediaVideoListFragment.MediaActionListener) listener).fragment;
        try {
            HashMap<String, String> item = (HashMap<String, String>) listUsed.get(viewHolderPosition);
            String path = item.get(videoFragment.columnNames[2]);
            try {
                Intent launchIntent = new Intent(videoFragment.getContext(), VideoViewActivity.class);
                launchIntent.putExtra("INTENT_FILE_PATH", path);
                videoFragment.startActivityForResult(launchIntent, videoFragment.mediaType);
            } catch (Exception e) {
                AppLogger.logException("StartVideoActivity", e, videoFragment.getClass().getSimpleName(), true);
            }
        } catch (Exception e) {
            // Catches a bad position or a row that is not a string map. Launch failures are logged
            // separately above.
            AppLogger.logException("clickMediaVideoList", e, "MediaMenuActivity", true);
        }
    }
}
