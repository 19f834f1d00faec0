/*
 * Handles a tap on a SurveyDetailsActivity question by recording it as the header position and
 * calling the activity's onListItemClick with the question list; long clicks do nothing.
 */
package app.ui.listeners;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.SurveyDetailsActivity;

/**
 * Item click handler for SurveyDetailsActivity's question list.
 */
public final class SurveyItemClickListener implements DocumentActionListener {

    public final SurveyDetailsActivity activity;

    public SurveyItemClickListener(SurveyDetailsActivity activity) { this.activity = activity; }

    @Override
    public final void onItemLongClick(int position) {
    }

    @Override
    public final void onItemClick(int position) {
        AppLogger.trace("setEventHandlers for position:  " + position + " Question: "
                + activity.questions.get(position).description, "SurveyDetails",
                2, "TRACE", false);
        activity.headerPosition = position;
        // previousPosition is reset to -1 before onListItemClick, so the activity sees no earlier
        // selection for this header.
        activity.previousPosition = -1;
        activity.onListItemClick(position, activity.questions, false, false);
    }
}
