/*
 * Turns typing in the warehouse stock search box into a filtered stock list. After each non-empty
 * change, it shows the clear button and stores the escaped text on the activity and the adapter.
 * It then refreshes the views and the adapter.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.WareHouseStockActivity;

public final class WarehouseSearchWatcher implements TextWatcher {
	public final WareHouseStockActivity warehouseActivity;
	
	public WarehouseSearchWatcher( final WareHouseStockActivity activity ) {
		super();
		this.warehouseActivity = activity;
	}
	
	/**
	 * Only afterTextChanged acts; the other two callbacks are left empty.
	 */
	@Override
	public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
	}
	
	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
	
	@Override
	public final void afterTextChanged(final Editable editable) {
		final WareHouseStockActivity activity = this.warehouseActivity;
		// Null text returns at once, and empty text returns inside the try. In both cases the
		// stored search text and filter stay as they were.
		if (editable == null)
			return;
		
		try {
			if (editable.toString().isEmpty())
				return;
			AppLogger.trace("Warehouse stock product search:" + editable.toString(), WareHouseStockActivity.class.getSimpleName(), 2, "TRACE", false);
			activity.clearSearchButton.setVisibility(View.VISIBLE);
			// Single quotes are doubled for use in the SQL filter
			activity.searchText = editable.toString().replace("'", "''");
			// With input O'Brien, searchText becomes O''Brien before it is handed to the adapter.
			// The adapter's filter is set only when the adapter exists.
			if (activity.stockAdapter != null)
				activity.stockAdapter.filterText = activity.searchText;
			activity.refreshViews();
			activity.stockAdapter.notifyDataSetChanged();
			return;
		} catch (final Exception exception) {
			// Errors while filtering are logged, and the text change is otherwise ignored.
			AppLogger.logException("afterTextChanged", exception, WareHouseStockActivity.class.getSimpleName(), true);
			return;
		}
	}
}
