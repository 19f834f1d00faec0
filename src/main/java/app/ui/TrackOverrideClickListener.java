package app.ui;

import android.view.View;

import app.collect.ListFactory;
import app.collect.MediaClickListener;
import app.media.MediaTrackGroup;
import app.media.PlaybackController;
import app.media.TrackOverride;
import app.media.TrackSelectionSettings;

public final class TrackOverrideClickListener implements View.OnClickListener {
    public final androidx.media3.ui.c_2.k_2 owner;
    public final PlaybackController player;
    public final MediaTrackGroup trackGroup;
    public final androidx.media3.ui.c_2.j_2 track;

    public TrackOverrideClickListener(androidx.media3.ui.c_2.k_2 owner, PlaybackController player, MediaTrackGroup trackGroup, androidx.media3.ui.c_2.j_2 track) {
        this.owner = owner;
        this.player = player;
        this.trackGroup = trackGroup;
        this.track = track;
    }

    @Override
    public void onClick(View v) {
        final androidx.media3.ui.c_2.k_2 adapter = owner;
        adapter.getClass();
        final PlaybackController player = this.player;
        // Without command 29 the click does nothing and the window stays open.
        if (player.isCommandAvailable(29)) {
            TrackSelectionSettings.Builder parametersBuilder = player.getTrackSelectionParameters().buildUpon();
            androidx.media3.ui.c_2.j_2 newOverride = track;
            MediaClickListener listener = ListFactory.toList(newOverride.b);
            player.setTrackSelectionParameters(
                    parametersBuilder.setOverride(new TrackOverride(trackGroup, listener)).enableTrackType(newOverride.a.b.c).build());
            adapter.q(newOverride.c);
            adapter.this$0.u.dismiss();
        }
    }
}
