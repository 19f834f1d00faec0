/*
 * Forwards a tap on a SurveyHeaderQuestionActivity question to the activity's onListItemClick with
 * false as the second argument, logging the question's description first; long clicks do nothing.
 */
package app.ui.listeners;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.SurveyHeaderQuestionActivity;

/**
 * Item click handler for SurveyHeaderQuestionActivity's question list.
 */
public final class SurveyQuestionClickListener implements DocumentActionListener {

    public final SurveyHeaderQuestionActivity activity;

    public SurveyQuestionClickListener(SurveyHeaderQuestionActivity activity) { this.activity = activity; }

    @Override
    public final void onItemLongClick(int groupPosition) {
        // No long-click behavior for survey questions.
    }

    @Override
    public final void onItemClick(int groupPosition) {
        // questions.get is called for the trace message, so a position outside the list throws
        // here before onListItemClick runs.
        AppLogger.trace(
                "loadSurveyQuestions setEventHandlers for position:  " + groupPosition
                        + " Question: " + activity.questions.get(groupPosition).description,
                "SurveyDetails", 2, "TRACE", false);
        activity.onListItemClick(groupPosition, false);
    }
}
