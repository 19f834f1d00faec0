package listeners;

import android.content.Intent;
import android.view.View;

import com.evdenor.xnappsalesng.activities.AssetPlacementRequestActivity;
import com.evdenor.xnappsalesng.activities.ImageViewer;

/**
 * A click listener whose mode picks the action. Mode 4 is the outlet proof button of the asset
 * placement request: the picked document comes back to the activity with request code 14.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final AssetPlacementRequestActivity activity;

    public ActionClickListener(int mode, AssetPlacementRequestActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 4:
                // These flags mark the picked document as the outlet proof.
                activity.isOutletProof = true;
                activity.isOwnerProof = false;
                activity.startActivityForResult(new Intent(activity, ImageViewer.class), 14);
                break;
        }
    }
}
