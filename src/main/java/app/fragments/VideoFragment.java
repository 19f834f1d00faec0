package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.logging.AppLogger;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.evdenor.xnappsalesng.khz.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFragment extends Fragment {
    /**
     * The value stored under this key is a full URL; onCreate extracts the id from it.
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
            fragment.setArguments(args);
        } catch (Exception ex) {
            AppLogger.logException("VideoFragment newInstance", ex, "VideoPagerAdapter", true);
        }
        return fragment;
    }

    /**
     * used for reading the video id from the arguments
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate:", "VideoPagerAdapter", 2,
                    "NAV", false);
            // Only a URL starting with "http" yields an id. A bare id or a missing argument leaves
            // videoId empty.
            if (getArguments() != null)
                videoId = getYoutubeVideoId(getArguments().getString(KEY_VIDEOID));
            setRetainInstance(true);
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
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View videoPagerAdaptor;
        videoPagerAdaptor = inflater.inflate(R.layout.fragment_video, null);
        try {
            // Youtube Video Player
            YouTubePlayerView youTubePlayerView = (YouTubePlayerView) videoPagerAdaptor.findViewById(R.id.youtube_player_view);
            getViewLifecycleOwner().getLifecycle().addObserver(youTubePlayerView);
            YouTubePlayerCallback playerListener = new YouTubePlayerCallback() {
                @Override
                public final void onYouTubePlayer(YouTubePlayer youTubePlayer) {
                    // Starts at 0 seconds. videoId is read when the player becomes ready, and it
                    // may be empty if parsing failed.
                    youTubePlayer.loadVideo(videoId, 0.0F);
                }
            };
            youTubePlayerView.getYouTubePlayerWhenReady(playerListener);
        } catch (Exception ex) {
            AppLogger.logException("VideoFragment onCreateView", ex, "VideoPagerAdapter", true);
        }

        return videoPagerAdaptor;
    }
}
