package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.model2.Report;
import app.util.ClickListenerBase;
import com.evdenor.xnappsalesng.activities.ClaimDetailsMapViewActivity;
import com.evdenor.xnappsalesng.activities.TravelClaimsItemHandler;

/**
 * Opens the map view for the captured claim. owner.listener must be a TravelClaimsItemHandler.
 */
public final class ClaimMapViewClickListener extends ClickListenerBase {

    public final TravelClaimAdapter owner;
    public final Report claim;

    public ClaimMapViewClickListener(TravelClaimAdapter owner, Report claim) {
        this.owner = owner;
        this.claim = claim;
    }

    @Override
    public final void handleClick(View v) {
        TravelClaimsItemHandler callback = (TravelClaimsItemHandler) owner.listener;
        Context context = callback.activity;
        // The receiving screen looks values up by these extra keys. Keep each key paired with the
        // claim field it carries, as written.
        Intent viewOnMapIntent = new Intent(context, ClaimDetailsMapViewActivity.class);
        viewOnMapIntent.putExtra("TravelDate", claim.startDate);
        viewOnMapIntent.putExtra("CalculateDist", claim.lat);
        viewOnMapIntent.putExtra("RoundKey", claim.endDate);
        context.startActivity(viewOnMapIntent);
    }
}
