/*
 * Opens the system location source settings screen when the dialog button is clicked on
 * AddNewProspectActivity; the activity starts the intent and asks for no result back.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.evdenor.xnappsalesng.activities.AddNewProspectActivity;

public final class LocationSettingsListener implements DialogInterface.OnClickListener {

    public final AddNewProspectActivity activity;

    public LocationSettingsListener(AddNewProspectActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }
}
