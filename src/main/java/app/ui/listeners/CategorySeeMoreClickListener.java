/*
 * Opens the expanded view of the report's first filter group when its see-more link is tapped,
 * with taps filtered through the debounced click base class.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.SalesAchievementReportFilterActivity;

public final class CategorySeeMoreClickListener extends DebouncedViewClickListener {
	public final SalesAchievementReportFilterActivity filterActivity;
	
	public CategorySeeMoreClickListener( final SalesAchievementReportFilterActivity filterActivity ) {
		super();
		this.filterActivity = filterActivity;
	}
	
	@Override
	public final void handleClick(final View view) {
		try {
			final String message = "seeMoreClick-Category  Filter";
			final String tag = "SalesAchievementReportFilter";
			AppLogger.info(message, tag);
			// Uses the same shared handler as the second group, but with the first group's view
			// and chip group, the static primary item list and group number 1.
			SalesAchievementReportFilterActivity.handleSeeMoreClick(this.filterActivity, this.filterActivity.seeMoreFilter1View, this.filterActivity.filter1ChipGroup, SalesAchievementReportFilterActivity.primaryFilterItems, 1);
		} catch (final Exception exception) {
			final String tag = "onClick: tvBrandSeeMore1";
			AppLogger.logException(tag, exception, "SalesAchievementReportFilter", true);
			return;
		}
	}
}
