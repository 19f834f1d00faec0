package com.evdenor.xnappsalesng.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.evdenor.xnappsalesng.khz.R;

import g2.q_2;
import g2.y_2;

import java.util.HashMap;

/**
 * Plays the media whose location is given in the INTENT_FILE_PATH extra.
 */
public class VideoViewActivity extends f.f_2 {
    public androidx.media3.exoplayer.f_2 player;
    public ProgressBar progressIndicator;
    public View playerView;
    public final y_2.c_2 playerListener = new y_2.c_2() {
        @Override
        public void F(int playbackState, boolean playWhenReady) {

        }

        @Override
        public void I(int state) {
            // The progress bar is visible only while the state is 2. The player is bound to the
            // view, and z0(true) is called, only once state 3 arrives.
            switch (state) {
                case 2:
                    progressIndicator.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    progressIndicator.setVisibility(View.GONE);
                    // playerView is held as a plain View, so binding is skipped unless the layout
                    // supplies a PlayerView.
                    if (playerView instanceof PlayerView) {
                        ((PlayerView) playerView).setPlayer(player);
                    }
                    // onDestroy sets player to null, so a callback arriving later must not touch
                    // it.
                    if (player != null) {
                        player.z0(true);

                    }
                    break;
                case 4:
                    progressIndicator.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void m0(boolean isPlaying) {
        }

        // On error only the progress bar is hidden, and the screen stays open.
        @Override
        public void l0(n2.g_2 error) {
            progressIndicator.setVisibility(View.GONE);
        }

        @Override
        public void z(int state) {

        }
    };


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_video_view);
        playerView = findViewById(R.id.exoPlayerView);
        progressIndicator = findViewById(R.id.progressBar);
        ExoPlayer.b_2 playerBuilder = new ExoPlayer.b_2(this);
        // the builder can be used only once
        k8.a_2.u(!playerBuilder.v);
        playerBuilder.v = true;
        player = new androidx.media3.exoplayer.f_2(playerBuilder);
        HashMap<String, String> httpRequestHeaders = new HashMap<>();
        // Uri.parse throws when the extra is missing, before any media item is set.
        Uri uri = Uri.parse(getIntent().getStringExtra("INTENT_FILE_PATH"));
        q_2.a_2 mediaItemBuilder = new q_2.a_2();
        mediaItemBuilder.b = uri;
        q_2 mediaItem = mediaItemBuilder.a();
        player.j0(mediaItem);
        player.g();
        player.k(playerListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.z0(false);
            // Clearing the field below makes onPause, onResume and the listener skip the player
            // after v0().
            player.v0();
            player = null;
        }
    }

    /**
     * onPause and onResume make the same call, passing false and true respectively.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (player != null) {
            player.z0(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (player != null) {
            player.z0(true);
        }
    }

}
