package app.ui;

import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;

import com.google.common.collect.ImmutableList;

public final class TrackOverrideClickListener implements View.OnClickListener {
    public final androidx.media3.ui.c_2.k_2 owner;
    public final Player player;
    public final TrackGroup trackGroup;
    public final androidx.media3.ui.c_2.j_2 track;

    public TrackOverrideClickListener(androidx.media3.ui.c_2.k_2 owner, Player player, TrackGroup trackGroup, androidx.media3.ui.c_2.j_2 track) {
        this.owner = owner;
        this.player = player;
        this.trackGroup = trackGroup;
        this.track = track;
    }

    @Override
    public void onClick(View v) {
        final androidx.media3.ui.c_2.k_2 adapter = owner;
        adapter.getClass();
        final Player player = this.player;
        // Without that command the click does nothing and the window stays open.
        if (player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
            TrackSelectionParameters.Builder parametersBuilder = player.getTrackSelectionParameters().buildUpon();
            androidx.media3.ui.c_2.j_2 newOverride = track;
            ImmutableList<Integer> listener = ImmutableList.of(newOverride.b);
            player.setTrackSelectionParameters(
                    parametersBuilder.setOverrideForType(new TrackSelectionOverride(trackGroup, listener)).setTrackTypeDisabled(newOverride.a.getType(), false).build());
            adapter.q(newOverride.c);
            adapter.this$0.u.dismiss();
        }
    }
}
