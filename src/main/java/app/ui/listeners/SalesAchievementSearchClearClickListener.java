/*
 * Clears the sales achievement report's search by emptying the text field and hiding its clear
 * button. If the adapter exists, its period label is blanked and its region label is set from the
 * activity's filterSelection. The report views are refreshed last, so they read all of these new
 * values.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import app.ui2.SalesAchievementAdapter;
import com.evdenor.xnappsalesng.activities.SalesAchievementReportActivity;

/**
 * Resets the sales achievement search while keeping the selected filter.
 */
public final class SalesAchievementSearchClearClickListener implements View.OnClickListener {
	public final SalesAchievementReportActivity reportActivity;
	
	public SalesAchievementSearchClearClickListener( final SalesAchievementReportActivity activity ) {
		super();
		this.reportActivity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		final String clearMessage = "Search clear button click:";
		final String tag = "SalesAchievementReportActivity";
		AppLogger.trace(clearMessage, tag, 2, "TRACE", false);
		this.reportActivity.searchEditText.setText("");
		this.reportActivity.clearSearchButton.setVisibility(View.GONE);
		final SalesAchievementAdapter adapter = this.reportActivity.reportAdapter;
		// The adapter may not exist yet; the views are refreshed either way.
		if (adapter != null) {
			final String filter = this.reportActivity.filterSelection;
			adapter.periodLabel = "";
			// regionLabel takes filterSelection exactly as the activity holds it at click time.
			adapter.regionLabel = filter;
		}
		// This must run after the label changes so the refresh shows them.
		this.reportActivity.refreshViews();
	}
}
