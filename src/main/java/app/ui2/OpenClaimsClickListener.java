package app.ui2;

import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.model2.Report;
import app.util.ClickListenerBase;
import com.evdenor.xnappsalesng.activities.ClaimsPeriodActivity;
import com.evdenor.xnappsalesng.activities.TravelClaimsActivity;

/**
 * Opens TravelClaimsActivity for one claim period.
 */
public final class OpenClaimsClickListener extends ClickListenerBase {

    public final ClaimsPeriodAdapter owner;
    public final Report claim;

    public OpenClaimsClickListener(ClaimsPeriodAdapter owner,
                                   int sourcePosition, Report data) {
        this.owner = owner;
        this.claim = data;
    }

    @Override
    public void handleClick(View view) {
        // The owner's listener must be a ClaimsPeriodActivity.PeriodClickHandler. Its activity
        // launches the screen and receives the result.
        ClaimsPeriodActivity.PeriodClickHandler clickListener = (ClaimsPeriodActivity.PeriodClickHandler) owner.listener;
        ComponentActivity activity = clickListener.activity;
        Intent intent = new Intent(activity, TravelClaimsActivity.class);
        intent.putExtra("ClaimID", claim.total);
        intent.putExtra("ClaimMonth", claim.source);
        // Request code 1 identifies this launch when the result returns to that activity.
        activity.startActivityForResult(intent, 1);
    }
}
