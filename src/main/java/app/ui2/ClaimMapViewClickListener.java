/*
 * Holds the Report object itself rather than a row position, so the click always uses the claim it
 * was built with, even after the adapter's list changes.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.model2.Report;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.ClaimDetailsMapViewActivity;

/**
 * Opens the map view for the captured claim. The adapter's context starts it.
 */
public final class ClaimMapViewClickListener extends DebouncedViewClickListener {

    public final TravelClaimAdapter owner;
    public final Report claim;

    public ClaimMapViewClickListener(TravelClaimAdapter owner, Report claim) {
        this.owner = owner;
        this.claim = claim;
    }

    @Override
    public final void handleClick(View v) {
        Context context = owner.context;
        // Each extra carries a Report field under a key that differs from the field's name:
        // startDate as TravelDate, lat as CalculateDist, endDate as RoundKey. Keys here must match
        // those read from the intent.
        Intent viewOnMapIntent = new Intent(context, ClaimDetailsMapViewActivity.class);
        viewOnMapIntent.putExtra("TravelDate", claim.startDate);
        viewOnMapIntent.putExtra("CalculateDist", claim.lat);
        viewOnMapIntent.putExtra("RoundKey", claim.endDate);
        context.startActivity(viewOnMapIntent);
    }
}
