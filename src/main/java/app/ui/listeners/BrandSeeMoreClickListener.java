/*
 * Opens the expanded view of the report's second filter group when its see-more link is tapped,
 * with taps filtered through the debounced click base class.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.SalesAchievementReportFilterActivity;

public final class BrandSeeMoreClickListener extends DebouncedViewClickListener {
	public final SalesAchievementReportFilterActivity filterActivity;
	
	public BrandSeeMoreClickListener( final SalesAchievementReportFilterActivity filterActivity ) {
		super();
		this.filterActivity = filterActivity;
	}
	
	@Override
	public final void handleClick(final View view) {
		try {
			final String message = "seeMoreClick-Category  Filter";
			final String tag = "SalesAchievementReportFilter";
			AppLogger.info(message, tag);
			// Delegates to the activity's shared see-more handler with the second group's view,
			// its chip group, the static secondary item list and group number 2.
			SalesAchievementReportFilterActivity.handleSeeMoreClick(this.filterActivity, this.filterActivity.seeMoreFilter2View, this.filterActivity.filter2ChipGroup, SalesAchievementReportFilterActivity.secondaryFilterItems, 2);
		} catch (final Exception exception) {
			final String tag = "onClick: tvBrandSeeMore1";
			AppLogger.logException(tag, exception, "SalesAchievementReportFilter", true);
			return;
		}
	}
}
