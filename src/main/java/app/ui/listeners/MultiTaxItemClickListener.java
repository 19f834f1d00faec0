/*
 * Handles a tap on a row of the multi-tax list by opening the order summary through the activity's
 * static helper.
 */
package app.ui.listeners;

import android.database.Cursor;

import app.callbacks.CursorItemCallback;
import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.MultiTaxHandlingActivity;

public final class MultiTaxItemClickListener implements CursorItemCallback {
	public final MultiTaxHandlingActivity taxActivity;
	
	public MultiTaxItemClickListener( final MultiTaxHandlingActivity activity ) {
		super();
		this.taxActivity = activity;
	}
	
	@Override
	public final void onItemClick(final int position, final Cursor data) {
		AppLogger.info("OnItemClick with position:" + position, MultiTaxHandlingActivity.class.getSimpleName());
		
		try {
			// If the cursor cannot move to the tapped position, the click ends quietly, so the
			// summary opens only for a valid row.
			if (!data.moveToPosition(position))
				return;
			
			MultiTaxHandlingActivity.openOrderSummary(this.taxActivity);
			return;
		} catch (final Exception exception) {
			AppLogger.logException("onItemValue", exception, MultiTaxHandlingActivity.class.getSimpleName(), true);
			return;
		}
	}
}
