package player;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar;

/**
 * Empties the seek bar's duration text when run.
 */
public final class ClearDurationRunnable implements Runnable {
    public final YouTubePlayerSeekBar seekBar2;

    public ClearDurationRunnable(YouTubePlayerSeekBar bar) {
        this.seekBar2 = bar;
    }

    @Override
    public final void run() {
        this.seekBar2.getVideoDurationTextView().setText("");
    }
}
