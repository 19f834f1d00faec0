/*
 * Opens the tapped media item's image in TaskImagePopUp. On a click it reads the image path from
 * the host fragment's row at that position and passes it to the activity as intent extras. Long
 * clicks do nothing.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.TaskImagePopUp;

public final class TaskImageListener implements DocumentActionListener {
    public final MediaMenuFragment host;

    public TaskImageListener(MediaMenuFragment host) {
        this.host = host;
    }

    @Override
    public final void onItemClick(int pos) {
        AppLogger.info("pos : " + pos, "MediaMenuActivity");

        // Each media row is a map, and the host's second column key names the entry that holds the
        // image path.
        final String imagePath = host.mediaItems.get(pos).get(host.columnKeys[1]);
        Intent intent = new Intent(host.getContext(), TaskImagePopUp.class);
        Bundle bundle = new Bundle();
        bundle.putString("imagepath", imagePath);
        bundle.putBoolean("is_re_capture", false);
        intent.putExtras(bundle);

        host.startActivity(intent);
    }

    @Override
    public final void onItemLongClick(int pos) {

    }
}
