/*
 * Opens SurveyListActivity for the tapped survey menu item, passing its survey type. Type 6 is
 * gated by the static perfect-store eligibility and enrollment status on CustomerSalesStats: it
 * opens only when enrollment is not flagged ineligible and is not already enrolled, approved or
 * rejected; otherwise a long toast explains why. Long clicks do nothing.
 */
package app.ui.listeners;

import android.content.Intent;
import android.widget.Toast;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;
import app.model2.ItemDetail;
import app.sales.CustomerSalesStats;
import com.evdenor.xnappsalesng.activities.SurveyHomeActivity;
import com.evdenor.xnappsalesng.activities.SurveyListActivity;
import com.evdenor.xnappsalesng.khz.R;

/**
 * Item click handler for SurveyHomeActivity's survey list.
 * Survey type 6 is only opened when the enrollment state allows it.
 */
public final class SurveyHomeItemClickListener implements DocumentActionListener {

    public final SurveyHomeActivity activity;

    public SurveyHomeItemClickListener(SurveyHomeActivity activity) { this.activity = activity; }

    @Override
    public final void onItemLongClick(int groupPosition) {
        // No long-click behavior for survey home menu items.
    }

    @Override
    public final void onItemClick(int position) {
        AppLogger.trace(
                "onitemclick  surveyType:" + activity.surveyMenuItems.get(position).surveyType,
                "SurveyHome", 2, "TRACE", false);
        ItemDetail model = activity.surveyMenuItems.get(position);
        if (model.surveyType == 6) {
            Intent intent;
            try {
                AppLogger.trace("loadDisplaySetSurvey ", "SurveyHome",
                        2, "TRACE", false);
                String info;
                // With eligible 1, status 1, 2 and 3 each show their toast and return, and any
                // other status such as 0 opens the list; eligible 0 shows the not-eligible toast;
                // any other value, e.g. -1, opens the list with no status check.
                int eligible = CustomerSalesStats.perfectStoreEnrollEligible;
                if (eligible == 1) {
                    int status = CustomerSalesStats.perfectStoreEnrollStatus;
                    if (status == 1) {
                        info = activity.getResources().getString(R.string.Msg_AlreadyEnrollerd);
                        Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (status == 2) {
                        info = activity.getResources().getString(R.string.Msg_Approved);
                        Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (status == 3) {
                        info = activity.getResources().getString(R.string.Msg_Rejected);
                        Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
                        return;
                    }
                    intent = new Intent(activity, SurveyListActivity.class);
                } else if (eligible == 0) {
                    info = activity.getResources().getString(R.string.Msg_NotEligible);
                    Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    intent = new Intent(activity, SurveyListActivity.class);
                }
                // Both opening paths of this branch send surveyType 6, the same as
                // model.surveyType.
                intent.putExtra("surveyType", 6);
                activity.startActivity(intent);
            } catch (Exception ex) {
                // An error while building or starting the intent is logged and no screen opens.
                AppLogger.logException("loadDisplaySetSurvey", ex,
                        activity.getClass().getSimpleName(), true);
            }
        } else {
            // Every other survey type opens directly with no check.
            Intent intent = new Intent(activity, SurveyListActivity.class);
            intent.putExtra("surveyType", model.surveyType);
            activity.startActivity(intent);
        }
    }
}
