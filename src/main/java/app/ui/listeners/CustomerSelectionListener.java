/*
 * Keeps a reference to the customer selection activity as a customer click listener; it declares
 * no methods of its own.
 */
package app.ui.listeners;

import app.listeners.CustomerClickListener;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;

public final class CustomerSelectionListener implements CustomerClickListener {
	public final CustomerSelectionActivity selectionActivity;
	
	public CustomerSelectionListener( final CustomerSelectionActivity activity ) {
		super();
		this.selectionActivity = activity;
	}
}
