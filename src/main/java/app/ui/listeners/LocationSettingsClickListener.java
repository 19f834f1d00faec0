/*
 * Opens the system location source settings screen from a dialog button, using the host
 * BaseNavigationActivity to start it.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

/**
 * Opens location source settings when user confirms.
 */
public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final BaseNavigationActivity activity;

    public LocationSettingsClickListener(BaseNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button this listener is attached to opens the
        // settings screen.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }
}
