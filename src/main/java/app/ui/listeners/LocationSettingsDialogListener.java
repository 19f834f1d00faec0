/*
 * Opens the system location source settings screen from the navigation activity when a dialog
 * button is pressed.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.util.DebouncedDialogClickListener;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

public final class LocationSettingsDialogListener extends DebouncedDialogClickListener {
	public final BaseNavigationActivity activity;
	
	public LocationSettingsDialogListener( final BaseNavigationActivity activity ) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleClick(final DialogInterface dialog, final int id) {
		// Uses the platform's location source settings action string directly, so no extras are
		// needed.
		final Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		this.activity.startActivity(settingsIntent);
	}
}
