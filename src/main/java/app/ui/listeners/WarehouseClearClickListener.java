/*
 * Resets the warehouse stock search. It empties the search box and the activity's search text and
 * hides the clear button, then refreshes the views and notifies the stock adapter so the list is
 * redrawn.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.WareHouseStockActivity;

public final class WarehouseClearClickListener implements View.OnClickListener {
	public final WareHouseStockActivity warehouseActivity;
	
	public WarehouseClearClickListener( final WareHouseStockActivity activity ) {
		super();
		this.warehouseActivity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		final String clickMessage = "Clear button click";
		final String tag = WareHouseStockActivity.class.getSimpleName();
		AppLogger.trace(clickMessage, tag, 2, "TRACE", false);
		final WareHouseStockActivity activity = this.warehouseActivity;
		activity.searchEdit.setText("");
		activity.searchText = "";
		activity.clearSearchButton.setVisibility(View.GONE);
		// The views are refreshed before the adapter is notified.
		activity.refreshViews();
		activity.stockAdapter.notifyDataSetChanged();
	}
}
