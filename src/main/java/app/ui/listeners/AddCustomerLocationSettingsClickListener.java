/*
 * Dialog button handler that takes the user from the add-customer screen to the system
 * location-source settings page. It ignores both the dialog and the button that was pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.evdenor.xnappsalesng.activities.AddNewCustomerActivity;

/**
 * Dialog button listener that opens the system's location-source settings
 * page via {@link Settings#ACTION_LOCATION_SOURCE_SETTINGS}.
 */
public final class AddCustomerLocationSettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity is used only as the context that launches the settings intent.
     */
    private final AddNewCustomerActivity activity;

    public AddCustomerLocationSettingsClickListener(AddNewCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(i);
    }
}
