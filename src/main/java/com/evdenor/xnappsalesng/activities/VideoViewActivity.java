/*
 * Plays the media URI given in the "INTENT_FILE_PATH" extra with an ExoPlayer. onCreate builds the
 * player, sets the item, prepares it and registers a listener that drives the progress bar and
 * binds the player to the view on the ready state. onPause and onResume toggle playWhenReady, and
 * onDestroy releases the player and clears the field.
 */
package com.evdenor.xnappsalesng.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.evdenor.xnappsalesng.khz.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import java.util.HashMap;

public class VideoViewActivity extends AppCompatActivity {
    public ExoPlayer player;
    public ProgressBar progressIndicator;
    /**
     * Held as a plain View, so the listener checks that it is a PlayerView before binding.
     */
    public View playerView;
    /**
     * Only the state-change and error callbacks act; the others are empty.
     */
    public final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // The progress bar is visible only while the state is 2. The player is bound to the
            // view, and setPlayWhenReady(true) is called, only once state 3 arrives.
            switch (state) {
                case 2:
                    progressIndicator.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    progressIndicator.setVisibility(View.GONE);
                    // This block runs on every arrival of state 3, not only the first, so
                    // playWhenReady is set back to true each time the player becomes ready again.
                    if (playerView instanceof PlayerView) {
                        ((PlayerView) playerView).setPlayer(player);
                    }
                    if (player != null) {
                        player.setPlayWhenReady(true);

                    }
                    break;
                case 4:
                    progressIndicator.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // An error only hides the progress bar; the player keeps its item and is not released
            // here.
            progressIndicator.setVisibility(View.GONE);
        }

        @Override
        public void onRepeatModeChanged(int state) {

        }
    };


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_video_view);
        playerView = findViewById(R.id.exoPlayerView);
        progressIndicator = findViewById(R.id.progressBar);
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
        // the builder can be used only once
        player = playerBuilder.build();
        HashMap<String, String> httpRequestHeaders = new HashMap<>();
        // The extra must be present: Uri.parse throws on null, and onCreate catches nothing.
        Uri uri = Uri.parse(getIntent().getStringExtra("INTENT_FILE_PATH"));
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(uri);
        MediaItem mediaItem = mediaItemBuilder.build();
        player.setMediaItem(mediaItem);
        player.prepare();
        player.addListener(playerListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.setPlayWhenReady(false);
            // Clearing the field below makes onPause, onResume and the listener skip the player
            // after release().
            player.release();
            player = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing only stops playback; the player and its loaded item are kept for onResume.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (player != null) {
            // This also runs right after onCreate, so playback is already requested before the
            // ready state arrives.
            player.setPlayWhenReady(true);
        }
    }

}
