/*
 * Opens the promotion list for a tapped customer segment row, passing the row's segment id and the
 * current customer id from the shared repository.
 */
package app.ui.listeners;

import android.content.Intent;
import android.database.Cursor;

import app.listeners.CursorItemClickListener;
import app.sales.CustomerRepository;
import app.util.SyncState;
import com.evdenor.xnappsalesng.activities.CustomerPromotionListActivity;
import com.evdenor.xnappsalesng.activities.CustomerSegmentActivity;

public final class CustomerSegmentClickListener implements CursorItemClickListener {
	public final CustomerSegmentActivity segmentActivity;
	
	public CustomerSegmentClickListener( final CustomerSegmentActivity activity ) {
		super();
		this.segmentActivity = activity;
	}
	
	@Override
	public final void onItemClick(final int position, final Cursor data) {
		final Intent promotionIntent = new Intent(this.segmentActivity, CustomerPromotionListActivity.class);
		// Position is not used, so SegmentID is read from whatever row the cursor is on when the
		// callback runs.
		promotionIntent.putExtra("customer_segment_id", data.getInt(data.getColumnIndex("SegmentID")));
		promotionIntent.putExtra("customerpromotion", CustomerRepository.customerId);
		// Clears the shared full-sync flag before leaving the screen.
		SyncState.getInstance().fullSync = false;
		this.segmentActivity.startActivity(promotionIntent);
	}
}
