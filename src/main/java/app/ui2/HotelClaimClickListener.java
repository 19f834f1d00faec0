/*
 * Opens HotelClaimsActivity for one claim when the bound view is tapped, through the handleClick
 * hook of DebouncedViewClickListener.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.model2.Report;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.HotelClaimsActivity;
import com.evdenor.xnappsalesng.activities.TravelClaimsActivity;

public final class HotelClaimClickListener
        extends DebouncedViewClickListener {
    /**
     * The claim is passed whole as an Intent extra, so Report must fit one of the putExtra
     * overloads.
     */
    public final Report claim;
    public final TravelClaimAdapter owner;

    public HotelClaimClickListener(TravelClaimAdapter owner, Report claim) {
        super();
        this.owner = owner;
        this.claim = claim;
    }

    @Override
    public void handleClick(View v) {
        // The adapter's context (the claims screen) starts the screen, and the claim is passed
        // under "claimDetails".
        Context context = owner.context;
        Intent intent = new Intent(context, HotelClaimsActivity.class);
        intent.putExtra("claimDetails", claim);
        context.startActivity(intent);
    }
}
