/*
 * Flips the enabled flag of the tapped beat in the beatList of AddEditPJP and refreshes the list
 * adapter so the change shows.
 */
package app.ui.listeners;

import com.evdenor.xnappsalesng.activities.AddEditPJP;
import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;

/**
 * Toggles selection of a beat in the PJP beat picker list.
 */
public final class PjpBeatToggleListener implements DocumentActionListener {
    public final AddEditPJP activity;

    public PjpBeatToggleListener(AddEditPJP activity) {
        this.activity = activity;
    }

    @Override
    public void onItemLongClick(int iPosition) {}

    @Override
    public void onItemClick(int iPosition) {
        AddEditPJP host = activity;
        try {
            // The beat object is changed in place, so anything else holding it sees the new flag.
            host.beatList.get(iPosition).enabled = !host.beatList.get(iPosition).enabled;
            host.beatListAdapter.notifyDataSetChanged();
        } catch (NumberFormatException e) {
            AppLogger.logException("onItemSelected", e, PjpBeatToggleListener.class.getSimpleName(), true);
        }
    }
}
