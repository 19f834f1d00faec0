// Stand-in for android-youtube-player's YouTubePlayerSeekBar, which core 12.1.0 no longer holds
// and whose custom-ui artifact is not served here. A seek bar between the played time and the
// video's length; only what player.ClearDurationRunnable calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class YouTubePlayerSeekBar extends LinearLayout {
    private final TextView videoCurrentTimeTextView;
    private final SeekBar seekBar;
    private final TextView videoDurationTextView;

    public YouTubePlayerSeekBar(Context context) {
        this(context, null);
    }

    public YouTubePlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoCurrentTimeTextView = new TextView(context);
        videoCurrentTimeTextView.setText("0:00");
        seekBar = new SeekBar(context);
        videoDurationTextView = new TextView(context);
        videoDurationTextView.setText("0:00");
        addView(videoCurrentTimeTextView);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(videoDurationTextView);
    }

    public final TextView getVideoDurationTextView() {
        return videoDurationTextView;
    }
}
