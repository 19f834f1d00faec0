/*
 * Records the latest state reported by a YouTube player in public fields for other code to poll:
 * readiness, current video id, playing flag, playback position and the last kept error.
 */
package youtube;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public final class PlayerStateTracker extends AbstractYouTubePlayerListener {

    public boolean isReady;
    public String videoId;
    public PlayerConstants.PlayerError lastError;
    public boolean isPlaying;
    public float currentSecond;

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        // Set on the first onReady and never reset here.
        isReady = true;
    }

    @Override
    public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
        // Only HTML_5_PLAYER errors are kept; all others are ignored. A kept error is never
        // cleared, so it stays set after playback recovers.
        if (error == PlayerConstants.PlayerError.HTML_5_PLAYER) {
            this.lastError = error;
        }
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
        // PLAYING starts playback, ENDED and PAUSED stop it; others leave it unchanged
        switch (state) {
            case PLAYING:
                isPlaying = true;
                break;
            case ENDED:
            case PAUSED:
                isPlaying = false;
                break;
        }
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
        // The current second is stored exactly as reported, with no range check.
        this.currentSecond = second;
    }

    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
        // Replaced on each report, so it always names the most recently loaded video.
        this.videoId = videoId;
    }
}
