/*
 * Empties the duration text of a YouTubePlayerSeekBar when run; as a Runnable it can be posted to
 * a Handler or a view to run later on that thread.
 */
package player;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar;

public final class ClearDurationRunnable implements Runnable {
    public final YouTubePlayerSeekBar seekBar;

    public ClearDurationRunnable(YouTubePlayerSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public final void run() {
        // Sets an empty string rather than hiding the view, so the view keeps its place in the
        // layout.
        this.seekBar.getVideoDurationTextView().setText("");
    }
}
