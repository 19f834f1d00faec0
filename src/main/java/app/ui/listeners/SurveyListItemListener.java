/*
 * Opens survey details for a tapped survey row and starts it for a result with request code 1. It
 * passes the row's surveyId and an EditSurvey flag. Long clicks do nothing.
 */
package app.ui.listeners;

import android.content.Intent;
import android.widget.Toast;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.SurveyDetailsActivity;
import com.evdenor.xnappsalesng.activities.SurveyListActivity;
import com.evdenor.xnappsalesng.khz.R;
import app.callbacks.DocumentActionListener;

public final class SurveyListItemListener implements DocumentActionListener {
    public final SurveyListActivity activity;

    public SurveyListItemListener(SurveyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        AppLogger.trace("onitemselected surveyId:" + activity.surveyItems.get(position).surveyId, "SurveyList", 2, "TRACE", false);
        Intent in = new Intent(activity, SurveyDetailsActivity.class);
        int surveyId = activity.surveyItems.get(position).surveyId;
        in.putExtra("surveyId", surveyId);
        // If the repository reports the survey completed, the screen gets EditSurvey true and a
        // toast is shown. Otherwise EditSurvey is false.
        boolean isSurveyCompleted = activity.surveyRepository.checkIsSurveyCompleted(surveyId, true, false);
        if (!isSurveyCompleted) {
            in.putExtra("EditSurvey", false);
        } else {
            Toast.makeText(activity, activity.getString(R.string.Msg_SurveyCompleted), Toast.LENGTH_SHORT).show();
            in.putExtra("EditSurvey", true);
        }
        activity.startActivityForResult(in, 1);
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
