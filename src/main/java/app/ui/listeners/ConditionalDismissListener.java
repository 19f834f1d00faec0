/*
 * Dismisses a dialog on click and, when route setting param213 is nonzero, starts photo capture on
 * the navigation activity for the current customer code.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.sales.CustomerRepository;
import app.sales.RouteSettings;
import app.util.DebouncedDialogClickListener;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

public final class ConditionalDismissListener extends DebouncedDialogClickListener {
	public final BaseNavigationActivity activity;
	
	public ConditionalDismissListener( final BaseNavigationActivity activity ) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleClick(final DialogInterface dialog, final int which) {
		// A null dialog is tolerated, and the photo step still runs.
		if (dialog != null)
			dialog.dismiss();
		
		if (RouteSettings.param213 != 0) {
			final String locationId = CustomerRepository.customerCode;
			this.activity.startPhotoCapture(locationId);
		}
	}
}
