package youtube;

import app.progress.c_2;
import app.progress.d_2;
import app.progress.e;

public final class PlayerStateTracker extends ce.a_2 {

    public boolean isReady;
    public String videoId;
    public c_2 lastError;
    public boolean isPlaying;
    public float playbackRate;

    @Override
    public void g(e youTubePlayer, c_2 error) {
        // Only HTML_5_PLAYER is recorded. Other errors leave lastError as it was, and nothing here
        // clears it.
        if (error == c_2.HTML_5_PLAYER) {
            this.lastError = error;
        }
    }

    @Override
    public void i(e youTubePlayer, d_2 state) {
        // State ordinal 3 starts playback, ordinals 2 and 4 stop it; others leave it unchanged
        switch (state.ordinal()) {
            case 3:
                isPlaying = true;
                break;
            case 2:
            case 4:
                isPlaying = false;
                break;
        }
    }

    @Override
    public void k(e youTubePlayer,
                                     float playbackRate) {
        // The rate is stored exactly as reported, with no range check.
        this.playbackRate = playbackRate;
    }

    @Override
    public void m(e youTubePlayer,
                                String videoId) {
        this.videoId = videoId;
    }
}
