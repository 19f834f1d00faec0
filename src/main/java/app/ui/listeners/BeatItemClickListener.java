/*
 * Handles a tap on a beat row by recording the row's beat details on BeatSelectionActivity. A tap
 * on a different beat than the selected one starts a beat change, and a tap on the same beat moves
 * on in the visit flow; errors are logged, not thrown.
 */
package app.ui.listeners;

import android.database.Cursor;

import app.sales.AppConfig;
import app.sales.RouteSettings;
import com.evdenor.xnappsalesng.activities.BeatSelectionActivity;
import com.evdenor.xnappsalesng.khz.R;
import app.listeners.CursorItemClickListener;
import app.logging.AppLogger;

/** Select beat. */
public final class BeatItemClickListener implements CursorItemClickListener {
    public final BeatSelectionActivity activity;

    public BeatItemClickListener(BeatSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int iPosition, Cursor cursor) {
        // The cursor must sit on the tapped row before setSelectedBeatDetails reads it.
        cursor.moveToPosition(iPosition);
        BeatSelectionActivity host = activity;
        try {
            host.setSelectedBeatDetails(cursor);
            if (iPosition != host.selectedBeatPosition) {
                AppLogger.info("changeSelectedBeat", "BeatSelectionActivity");
                host.sessionState.currentBeatName = "";
                // beatChangeMode picks the flow: 0 shows the deviation message, 1 asks for
                // confirmation, 2 checks request status, and any other value does nothing further.
                switch (AppConfig.beatChangeMode) {
                    case 0:
                        host.showDeviationMessage(host.getString(R.string.Msg_PJP_deviation));
                        break;
                    case 1:
                        host.showBeatChangeConfirmation();
                        break;
                    case 2:
                        host.checkRequestStatus();
                        break;
                    default: break;
                }
            } else {
                try {
                    // jointVisitMode 1 opens the joint visit dialog first; any other value goes
                    // straight to customer selection.
                    if (RouteSettings.jointVisitMode == 1) {
                        host.showJointVisitDialog();
                    } else {
                        host.startCustomerSelection();
                    }
                } catch (Exception ex) {
                    AppLogger.logException("startAppFlowActivity", ex, "BeatSelectionActivity", true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("changeSelectedBeat", e, "BeatSelectionActivity", true);
        }
    }
}
