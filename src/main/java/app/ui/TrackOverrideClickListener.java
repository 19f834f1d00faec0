/*
 * Click handler that makes one track of a group the override for its type on the player, enables
 * that type, tells the k_2 owner through q, and closes the window.
 */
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
        // Throws NullPointerException early when owner is null.
        owner.getClass();
        // Without that command the click does nothing and the window stays open.
        if (player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
            TrackSelectionParameters.Builder parametersBuilder = player.getTrackSelectionParameters().buildUpon();
            // The override holds only the single index track.b and replaces any earlier override
            // for that track type. setTrackTypeDisabled then re-enables the type of track.a, in
            // case it was switched off.
            ImmutableList<Integer> trackIndices = ImmutableList.of(track.b);
            player.setTrackSelectionParameters(
                    parametersBuilder.setOverrideForType(new TrackSelectionOverride(trackGroup, trackIndices)).setTrackTypeDisabled(track.a.getType(), false).build());
            // The owner is updated and the window closed only after the parameters are set, and
            // only when the command is available.
            owner.q(track.c);
            owner.this$0.u.dismiss();
        }
    }
}
