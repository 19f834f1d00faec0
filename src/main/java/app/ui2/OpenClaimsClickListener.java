/*
 * Opens the travel claims screen for one claim period row. The Report's total is passed as ClaimID
 * and its source as ClaimMonth.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.model2.Report;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.TravelClaimsActivity;

public final class OpenClaimsClickListener extends DebouncedViewClickListener {

    public final ClaimsPeriodAdapter owner;
    public final Report claim;

    public OpenClaimsClickListener(ClaimsPeriodAdapter owner,
                                   int sourcePosition, Report data) {
        this.owner = owner;
        this.claim = data;
    }

    @Override
    public void handleClick(View view) {
        // The adapter's context must be the periods screen, which launches the screen and
        // receives the result.
        ComponentActivity activity = (ComponentActivity) owner.context;
        Intent intent = new Intent(activity, TravelClaimsActivity.class);
        intent.putExtra("ClaimID", claim.total);
        intent.putExtra("ClaimMonth", claim.source);
        // Request code 1 marks this launch when the result comes back to the activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 1);
    }
}
