/*
 * Starts GPS capture on the navigation activity when a dialog button is pressed. Before that, it
 * writes two NAV trace entries with the configured location id and the current customer id.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.util.DebouncedDialogClickListener;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

public final class GpsStartDialogListener extends DebouncedDialogClickListener {
	public final BaseNavigationActivity activity;
	public final boolean enableGps;
	public final String source;
	
	public GpsStartDialogListener( final BaseNavigationActivity activity, final boolean enableGps ) {
		super();
		this.activity = activity;
		this.enableGps = enableGps;
		// The source later passed to startGpsCapturing is fixed here rather than supplied by the
		// caller.
		this.source = "";
	}
	
	@Override
	public final void handleClick(final DialogInterface dialog, final int which) {
		final String title = "Before startGps - LocationID = " + AppConfig.locationId;
		final String tagName = GpsStartDialogListener.class.getSimpleName();
		AppLogger.trace(title, tagName, 2, "NAV", false);
		final String message = "Before startGps  - CustomerId = " + CustomerRepository.customerId;
		final String source = GpsStartDialogListener.class.getSimpleName();
		AppLogger.trace(message, source, 2, "NAV", false);
		// Only enableGps comes from the constructor; this listener always passes false for the two
		// trailing flags.
		this.activity.startGpsCapturing(this.source, this.enableGps, false, false);
	}
}
