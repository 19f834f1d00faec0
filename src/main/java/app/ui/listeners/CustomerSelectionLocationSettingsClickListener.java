/*
 * Opens the system location settings screen when the dialog button is pressed. The dialog and the
 * button id are ignored, and the dialog is not dismissed here.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;

public final class CustomerSelectionLocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final CustomerSelectionActivity activity;

    public CustomerSelectionLocationSettingsClickListener(CustomerSelectionActivity customerSelectionActivity) {
        this.activity = customerSelectionActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
