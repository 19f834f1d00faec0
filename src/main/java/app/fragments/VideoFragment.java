package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.j_2;

import app.logging.AppLogger;
import app.progress.ProgressListener;
import events.PlayerCallback;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.evdenor.xnappsalesng.khz.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFragment extends j_2 {
    /**
     * The value stored under this key is a full URL; D extracts the id from it.
     */
    private static final String KEY_VIDEOID = "VIDEO_ID";
    public String videoId;

    /**
     * used for passing the video id to a new fragment instance
     *
     * @param videoId String having the video id
     * @return returns the video fragment instance
     */
    public static VideoFragment newInstance(String videoId) {
        VideoFragment fragment = new VideoFragment();
        try {
            Bundle args = new Bundle();
            args.putString(KEY_VIDEOID, videoId);
            fragment.Z(args);
        } catch (Exception ex) {
            AppLogger.logException("VideoFragment newInstance", ex, "VideoPagerAdapter", true);
        }
        return fragment;
    }

    /**
     * used for reading the video id from the arguments
     */
    @Override
    public final void D(Bundle savedInstanceState) {
        super.D(savedInstanceState);

        try {
            AppLogger.trace("onCreate:", "VideoPagerAdapter", 2,
                    "NAV", false);
            // Only a URL starting with "http" yields an id. A bare id or a missing argument leaves
            // videoId empty.
            if (q != null)
                videoId = getYoutubeVideoId(q.getString(KEY_VIDEOID));
            a0();
        } catch (Exception ex) {
            AppLogger.logException("VideoFragment onCreate", ex, "VideoPagerAdapter", true);
        }
    }

    /**
     * used for getting the youtube video id from the url prefix
     *
     * @param youTubeUrl youtube that video url
     * @return returns only the youtube video id without the url prefix
     */
    private String getYoutubeVideoId(String youTubeUrl) {
        String videoId = "";
        try {
            if (youTubeUrl != null && youTubeUrl.trim().length() > 0 && youTubeUrl.startsWith("http")) {
                // Group 7 is the text after youtu.be/, v/, /u/w/, embed/ or watch?, past an
                // optional ?, v and =, and it stops at #, & or ?. Matching ignores case, and the
                // unescaped '.' matches any character.
                String expression = "^.*((youtu.be/)|(v/)|(/u/w/)|(embed/)|(watch\\?))\\??v?=?([^#&\\?]*).*";
                CharSequence input = youTubeUrl;
                Pattern pattern = Pattern.compile(expression, Pattern
                        .CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(input);
                if (matcher.matches()) {
                    String groupIndex1 = matcher.group(7);
                    // Only an 11-character id is accepted; anything else returns "". Example:
                    // ".../watch?v=abcdefghijk&t=5" gives "abcdefghijk".
                    if (groupIndex1 != null && groupIndex1.length() == 11)
                        videoId = groupIndex1;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getYoutubeVideoId", ex, "VideoPagerAdapter", true);
        }
        return videoId;
    }

    /**
     * used for returning the youtube item player view
     *
     * @param inflater           layoutinflator to inflate
     * @param container          regarding the fragment
     * @param savedInstanceState regarding the fragment
     * @return returns the initiallised and inflated view for the fragment
     */
    @Override
    public final View E(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View videoPagerAdaptor;
        videoPagerAdaptor = inflater.inflate(R.layout.fragment_video, null);
        try {
            // Youtube Video Player
            YouTubePlayerView youTubePlayerView = (YouTubePlayerView) videoPagerAdaptor.findViewById(R.id.youtube_player_view);
            Z.a(youTubePlayerView);
            PlayerCallback playerListener = new PlayerCallback() {
                @Override
                public final void onPlayerReady(ProgressListener youTubePlayer) {
                    // Starts at 0 seconds. videoId is read when the player becomes ready, and it
                    // may be empty if parsing failed.
                    youTubePlayer.loadVideo(0.0F, videoId);
                }
            };
            youTubePlayerView.k.getYouTubePlayer$core_release
                    ().f(playerListener);
        } catch (Exception ex) {
            AppLogger.logException("VideoFragment onCreateView", ex, "VideoPagerAdapter", true);
        }

        return videoPagerAdaptor;
    }
}
